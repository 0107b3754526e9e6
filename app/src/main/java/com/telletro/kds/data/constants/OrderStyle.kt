/*
 * Defines dine-in and pick-up as bit flags for order style ints and provides helpers that test
 * which flags a style value carries.
 */
package com.telletro.kds.data.constants

import androidx.annotation.IntDef

@IntDef(value = [OrderStyle.DineIn, OrderStyle.PickUp, OrderStyle.All])
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.TYPE,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER
)
annotation class OrderStyle {
    companion object {
        //==================取餐方式======================
        /**
         * 堂食
         */
        const val DineIn: Int = 1 shl 0x0002
        /**
         * 外带
         */
        const val PickUp: Int = 1 shl 0x0001
        /**
         * 堂食和外带
         */
        const val All: Int = DineIn or PickUp

        /**
         * DineIn is 1 shl 2 = 4 and PickUp is 1 shl 1 = 2, so All is 6; 6 and 4 gives 4 > 0, while
         * 2 and 4 gives 0.
         */
        fun supportEatIn(style: Int): Boolean {
            return (style and DineIn) > 0
        }

        fun supportTakeAway(style: Int): Boolean {
            return (style and PickUp) > 0
        }

        /**
         * Needs exact equality with 6, so a value carrying extra bits besides both flags fails
         * here even though both helpers above pass.
         */
        fun supportAll(style: Int): Boolean {
            return style == All
        }
    }
}
