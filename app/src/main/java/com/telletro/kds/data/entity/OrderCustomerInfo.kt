package com.telletro.kds.data.entity

/**
 * @brief 订单的客户信息
 * @Description 会员的手机和名称
 */
data class OrderCustomerInfo(
  val mobile: String,
  val name: String
)
