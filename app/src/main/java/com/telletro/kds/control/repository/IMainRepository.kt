/*
 * Contract for the main data source. Each call returns a Flow: the HTTP calls wrap their payload
 * in BaseResponse, while the printer-device list arrives as a plain list.
 */
package com.telletro.kds.control.repository

import com.evrivex.clientlib.entity.DeviceEntity
import com.telletro.kds.transfer.http.BaseResponse
import com.telletro.kds.transfer.http.request.ReqUploadDevicesAppVersionInfo
import com.telletro.kds.transfer.http.response.UpgradeDetailBean
import kotlinx.coroutines.flow.Flow

interface IMainRepository{
    fun initData()

    fun getUpgradeDetail(): Flow<BaseResponse<UpgradeDetailBean>>

    fun generateVoiceCall(text: String): Flow<BaseResponse<String>>

    fun uploadDeviceAppVersion(reqInfo: ReqUploadDevicesAppVersionInfo): Flow<BaseResponse<Any>>

    fun getAllPrintDevice(): Flow<List<DeviceEntity>>
}
