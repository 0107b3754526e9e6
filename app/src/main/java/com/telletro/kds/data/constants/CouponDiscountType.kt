/*
 * Gives the Amount and Percent coupon discount kinds integer codes 1 and 2.
 */
package com.telletro.kds.data.constants

enum class CouponDiscountType(val type: Int) {
    Amount(1),
    Percent(2);
}
