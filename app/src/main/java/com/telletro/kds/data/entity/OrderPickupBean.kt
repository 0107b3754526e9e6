package com.telletro.kds.data.entity

/**
 * Pickup (call number) state of one order.
 */
class OrderPickupBean(
    var shopId: String? = null,
    var orderId: String? = null,
    var orderNo: String? = null,
    var pickupStatus: Int = 0,
    var pickupUpdateTime: Long = 0L,
)
