/*
 * Plain data holder for a tag attached to a user within a merchant.
 */
package com.telletro.kds.data.entity

data class UserTagVO(
    val color: String,
    val id: Int,
    val merchantId: Int,
    val tag: String,
    val userId: Int
)
