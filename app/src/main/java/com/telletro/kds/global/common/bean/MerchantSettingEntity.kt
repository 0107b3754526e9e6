/*
 * Holds merchant settings: a PIN length of 4 by default, a business-time type, a merchant id and
 * optional per-weekday time limits.
 */
package com.telletro.kds.global.common.bean

import com.evrivex.clientlib.entity.WeekDayTimeLimitBean

class MerchantSettingEntity {
    var pinCodeLength = 4
    var businessTimeType = 0
    var merchantId = ""
    var businessTime: List<WeekDayTimeLimitBean>? = null
}
