package com.telletro.kds.transfer.http.request

import com.telletro.kds.util.DeviceUtils

/**
 * 客人输入优惠码后使用优惠码接口
 */
data class ReqUseCoupon(
    val msn: String = DeviceUtils.getSN(),//终端编号（多系统时保证唯一）
    val userId: String = "",
    val merchantId: String,//商家ID
    val orderId: String,
    val mealAndModifierAmount: Int,//prepare amount
    val platformType: Int = 2,//0.老后台 1.新后台 2.POSSDK
    val couponCode: String, //优惠券码
)
