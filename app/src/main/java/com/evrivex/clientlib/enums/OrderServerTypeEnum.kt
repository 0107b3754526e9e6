/*
 * Lists server order kinds with their numeric codes and labels, and converts local OrderTypeEnum
 * kinds to those codes.
 */
package com.evrivex.clientlib.enums

enum class OrderServerTypeEnum(val type: Int, val desc: String) {
    NO_DEFINE(-1, "noDefine"),
    ONLINE(1, "线上点餐"),
    DELIVERY(2, "自营外卖"),
    PICK_UP(3, "门店自提"),
    CURBSIDE(4, "车道自提"),
    WALK_IN(12, "来取"),
    DINE_IN(14, "堂食");

    companion object {
        fun typeOf(type: OrderTypeEnum): Int {
            return when (type) {
                OrderTypeEnum.DELIVERY -> DELIVERY.type
                OrderTypeEnum.PICK_UP -> PICK_UP.type
                OrderTypeEnum.WALK_IN -> WALK_IN.type
                // Both dine-in kinds map to 14; other kinds keep their own code, so NO_DEFINE
                // gives -1.
                OrderTypeEnum.DINE_IN, OrderTypeEnum.DINE_IN_NO_TABLE -> DINE_IN.type
                else -> type.type
            }
        }
    }
}
