package com.telletro.kds.transfer.http.request

import com.telletro.kds.BuildConfig

/**
 * 上报设备的应用版本信息
 */
data class ReqUploadDevicesAppVersionInfo(
    val id: String?,
    val ip: String,
    val mac: String?,
    val deviceName: String,
    val merchantId: String?,
    val msn: String,
    val appVersion: String = BuildConfig.VERSION_NAME
)
