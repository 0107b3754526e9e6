package com.telletro.kds.transfer.http.request

import com.telletro.kds.data.constants.UpgradeConstants

/**
 * 查询最新版本详情
 */
data class ReqUpgradeDetail(
    val platform: Int = UpgradeConstants.PLATFORM_ANDROID,
    val appType: Int = UpgradeConstants.APP_TYPE_KIOSK
)
