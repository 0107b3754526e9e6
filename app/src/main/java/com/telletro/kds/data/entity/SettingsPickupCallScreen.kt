/*
 * Mutable pickup call screen settings for one shop, defaulting to disabled, English first with no
 * second language, and voice, SMS and auto-taken on.
 */
package com.telletro.kds.data.entity

import com.telletro.kds.global.common.types.LanguageCode

class SettingsPickupCallScreen {
    var shopId = ""

    var enabled = false

    var displayStyle = 0

    var displayLang = LanguageCode.English.code

    var firstDisplayLang = LanguageCode.English.code

    var secondDisplayLang = LanguageCode.None.code

    var posterUrl: String? = null

    var enableVoice = true

    var enableSms = true

    var enableAutoTaken = true

    var intervalAutoTaken = 0

    var updateAt: Long = 0
}
