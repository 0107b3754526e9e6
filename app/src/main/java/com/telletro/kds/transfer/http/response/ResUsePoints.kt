/*
 * Holds points-redemption values; only usablePoint and userPoints may be null.
 */
package com.telletro.kds.transfer.http.response

data class ResUsePoints(
    val deductibleAmount: Int,
    val integrabilityPoint: String,
    val redeemFee: Int,
    val redeemNum: String,
    val remainingPoints: String,
    val usablePoint: String?,
    val userPoints: String?
)
