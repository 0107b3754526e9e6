/*
 * Implements IMainRepository with little logic of its own. initData does nothing, the upgrade,
 * voice and version-upload calls pass straight to HttpHelper.apiService and return its flows, and
 * the printer list comes from MocDataFactory instead of a device source.
 */
package com.telletro.kds.control.repository

import com.evrivex.clientlib.entity.DeviceEntity
import com.telletro.kds.control.api.HttpHelper
import com.telletro.kds.transfer.http.BaseResponse
import com.telletro.kds.transfer.http.request.ReqUpgradeDetail
import com.telletro.kds.transfer.http.request.ReqUploadDevicesAppVersionInfo
import com.telletro.kds.transfer.http.response.UpgradeDetailBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

object MockRepository : IMainRepository {

    private val testLabelList = arrayListOf("Spicy", "Vegan")
    private const val menuSize = 3
    private const val categorySize = 5
    private const val goodsSize = 5
    private const val skuSize = 5
    private const val tagSize = 5

    override fun initData() = Unit

    override fun getUpgradeDetail(): Flow<BaseResponse<UpgradeDetailBean>> = HttpHelper.apiService.getUpgradeDetail(ReqUpgradeDetail())

    override fun generateVoiceCall(text: String): Flow<BaseResponse<String>> = HttpHelper.apiService.generateVoiceCall(text)

    override fun uploadDeviceAppVersion(reqInfo: ReqUploadDevicesAppVersionInfo): Flow<BaseResponse<Any>> = HttpHelper.apiService.uploadDeviceAppVersion(reqInfo)

    override fun getAllPrintDevice(): Flow<List<DeviceEntity>> {
        // Each call builds a new state flow holding one fixed list. Collectors get that list at
        // once, and the flow never completes, so a collector waits until it is cancelled.
        return MutableStateFlow(
            MocDataFactory.getTestPosDeviceList()
        )
    }
}
