package com.telletro.kds.transfer.http.request

/**
 * 使用积分（核销后返回使用结果）
 */
data class ReqUsePoints(
    val userId: String,
    val merchantId: String,
    val orderId: String,//订单ID
    val amount:Int //积分使用数量，1积分=1美分，例如66代表66美分
)
