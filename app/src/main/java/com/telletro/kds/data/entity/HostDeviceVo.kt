package com.telletro.kds.data.entity

/**
 * The host device the cloud knows for a shop.
 */
data class HostDeviceVo(
    val merchantId: String? = null,
    val deviceIp: String? = null
)
