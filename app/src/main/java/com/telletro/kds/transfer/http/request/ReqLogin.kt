package com.telletro.kds.transfer.http.request

/**
 * 会员登录
 */
data class ReqLogin(
    val merchantId: String,
    val mobile: String,
    val ver: String // 验证码
)
