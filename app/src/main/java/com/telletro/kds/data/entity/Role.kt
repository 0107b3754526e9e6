/*
 * Holds a merchant role record whose fields are all required and read-only.
 */
package com.telletro.kds.data.entity

data class Role(
    val createTime: Long,
    val id: String,
    val isDel: Int,
    val level: Int,
    val merchantId: String,
    val name: String,
    val rule: String,
    val updateTime: Long
)
