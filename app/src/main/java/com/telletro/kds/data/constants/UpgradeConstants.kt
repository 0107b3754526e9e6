package com.telletro.kds.data.constants

/**
 * Platform and app type codes are separate ranges that both reuse 1 and 2.
 */
object UpgradeConstants {
    /**
     * 1 android, 2 iOS
     */
    const val PLATFORM_ANDROID = 1
    const val PLATFORM_IOS = 2

    /**
     * 应用类型，1 pos，2 pad，3 kiosk
     */
    const val APP_TYPE_POS = 1
    const val APP_TYPE_PAD = 2
    const val APP_TYPE_KIOSK = 3
}
