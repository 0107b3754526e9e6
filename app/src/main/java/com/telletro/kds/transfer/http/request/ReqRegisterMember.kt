package com.telletro.kds.transfer.http.request

/**
 * 注册会员
 */
data class ReqRegisterMember(
    val merchantId: String,
    val mobile: String,
    val birthday: String, // yyyy-MM-dd HH:mm:ss, "" when not set
    val firstName: String,
    val lastName: String,
    val sex: Int
)
