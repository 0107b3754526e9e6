package com.evrivex.clientlib.entity

/**
 * One language set up for the shop; [code] is a language tag such as "en" or "zh-hans".
 */
class MerchantLanguageSettingEntity(
    var id: String = "",
    var code: String = "",
)
