/*
 * Finds the status whose code matches by a linear scan; null or unmatched codes, e.g. 3, give
 * NO_DEFINE.
 */
@file:JvmName("OrderStatusEnumKt")

package com.telletro.kds.global.common.types

fun getOrderStatus(status: Int?): OrderStatusEnum {
    for (ose in OrderStatusEnum.entries) {
        if (status == ose.status) return ose
    }
    return OrderStatusEnum.NO_DEFINE
}
