package com.evrivex.clientlib.enums

/**
 * Null or any unlisted code gives NO_DEFINE rather than null.
 */
fun getOrderServerType(type: Int?): OrderServerTypeEnum {
    for (oste in OrderServerTypeEnum.values()) {
        if (type == oste.type) {
            return oste;
        }
    }
    return OrderServerTypeEnum.NO_DEFINE;
}

/**
 * 1. Pos Dine in(2,13) -> Online Dine in(14)
 * 2. Pos Pick up(10) -> Online Pick up(3)
 * 3. Pos Walk in(11) -> Online Walk in(12)
 * 4. Pos Delivery(12) -> Online Delivery(2)
 */
fun pos2onlineType(orderType: Int?): Int {
    // Null and unknown codes give -1, the same value as OrderServerTypeEnum.NO_DEFINE.type.
    return when {
        orderType == OrderTypeEnum.DINE_IN.type
            || orderType == OrderTypeEnum.DINE_IN_NO_TABLE.type -> OrderServerTypeEnum.DINE_IN.type
        orderType == OrderTypeEnum.PICK_UP.type -> OrderServerTypeEnum.PICK_UP.type
        orderType == OrderTypeEnum.WALK_IN.type -> OrderServerTypeEnum.WALK_IN.type
        orderType == OrderTypeEnum.DELIVERY.type -> OrderServerTypeEnum.DELIVERY.type
        else -> OrderTypeEnum.NO_DEFINE.type
    }
}
