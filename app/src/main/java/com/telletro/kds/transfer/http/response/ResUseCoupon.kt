/*
 * Holds coupon values from an HTTP response as one immutable object. Kotlin generates equality,
 * copy and component functions from all eighteen constructor properties.
 */
package com.telletro.kds.transfer.http.response

/**
 * No property is nullable or has a default, so every value must be supplied.
 */
data class ResUseCoupon(
    val couponCode: String,
    val couponId: Int,
    val discountAmount: Int,
    val discountPercent: String,
    val discountPrice: Int,
    val discountType: Int,
    val endTime: String,
    val isForever: Int,
    val merchantId: Int,
    val minAmount: Int,
    val platformType: Int,
    val pointsShareEnable: Int,
    val purchaseType: Int,
    val startTime: String,
    val status: Int,
    val surplusStock: Int,
    val userLimitNum: Int,
    val userType: Int
)
