/*
 * Holds the text sizes for each font-size preset: every constant bundles sp values for the order
 * number, order type, order time, table, waiter and five generic sizes. typeOf turns a stored
 * integer back into one of the three presets.
 */
package com.telletro.kds.global.common.types

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * orderNo, orderNo3 and orderNoFlag keep their defaults in every preset, so all three sizes share
 * 40, 36 and 24 sp for them.
 */
enum class FontSizeTypeEnum(
    val type: Int,
    val desc: String,
    val orderNo: TextUnit = 40.sp,
    val orderNo3: TextUnit = 36.sp,
    val orderNoFlag: TextUnit = 24.sp,
    val orderType: TextUnit, // 堂食、外卖
    val orderTime: TextUnit, // 下单时间
    val tableName: TextUnit, // 桌位
    val waiter: TextUnit, // 服务员
    val size1: TextUnit,
    val size2: TextUnit,
    val size3: TextUnit,
    val size4: TextUnit,
    val size5: TextUnit,
) {
    // 小
    FONT_SIZE_SMALL(0, "small",
        orderType = 22.sp, orderTime = 24.sp,
        tableName = 20.sp, waiter = 20.sp,
        size1 = 22.sp, size2 = 18.sp,
        size3 = 20.sp, size4 = 18.sp, size5 = 16.sp,
    ),
    // 中（默认值）
    FONT_SIZE_MEDIUM(1, "medium",
        orderType = 24.sp, orderTime = 28.sp,
        tableName = 22.sp, waiter = 22.sp,
        size1 = 28.sp, size2 = 26.sp,
        size3 = 24.sp, size4 = 22.sp, size5 = 20.sp,
    ),
    // 大
    FONT_SIZE_LARGE(2, "large",
        orderType = 26.sp, orderTime = 30.sp,
        tableName = 24.sp, waiter = 24.sp,
        size1 = 36.sp, size2 = 32.sp,
        size3 = 30.sp, size4 = 28.sp, size5 = 24.sp,
    );

    companion object {
        /**
         * Any code other than 0 or 2, including 1 and out-of-range values like 7, yields
         * FONT_SIZE_MEDIUM.
         */
        fun typeOf(type: Int): FontSizeTypeEnum {
            return if (type == FONT_SIZE_SMALL.type) FONT_SIZE_SMALL else if (type == FONT_SIZE_LARGE.type) FONT_SIZE_LARGE else FONT_SIZE_MEDIUM
        }
    }
}
