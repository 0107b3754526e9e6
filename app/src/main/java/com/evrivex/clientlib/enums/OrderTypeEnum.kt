/*
 * Lists local order kinds with their numeric codes and parses them from strings, either as local
 * codes or as server codes. Each single-value parser falls back to NO_DEFINE, and the list forms
 * split on commas, map each piece, and return null only for null input.
 */
package com.evrivex.clientlib.enums

enum class OrderTypeEnum(val type: Int, val desc: String) {
    NO_DEFINE(-1, "noDefine"),
    DINE_IN(2, "dineIn"),
    PICK_UP(10, "pickUp"),
    WALK_IN(11, "walkIn"),
    DELIVERY(12, "delivery"),
    DINE_IN_NO_TABLE(13, "dineIn");


    companion object {

        @JvmStatic
        fun with(type: String?): OrderTypeEnum =
            type?.toIntOrNull()?.let { typeOf(it) } ?: NO_DEFINE

        @JvmStatic
        fun types(type: String?): List<OrderTypeEnum>? {
            // Pieces are not trimmed, so "2, 10" yields DINE_IN then NO_DEFINE, because " 10" does
            // not parse as an int.
            return type?.split(",")?.map {
                with(it)
            }
        }

        fun typeOf(value: Int): OrderTypeEnum = when (value) {
            DINE_IN.type -> DINE_IN
            PICK_UP.type -> PICK_UP
            WALK_IN.type -> WALK_IN
            DELIVERY.type -> DELIVERY
            DINE_IN_NO_TABLE.type -> DINE_IN_NO_TABLE
            else -> NO_DEFINE
        }
        /**
         * Online order type to Pos order type
         */
        @JvmStatic
        fun withOnline(type: String?): OrderTypeEnum = when (type) {
            // Server ONLINE (1) becomes local DINE_IN.
            OrderServerTypeEnum.ONLINE.type.toString() -> DINE_IN
            OrderServerTypeEnum.DELIVERY.type.toString() -> DELIVERY
            OrderServerTypeEnum.PICK_UP.type.toString() -> PICK_UP
            // Both server pick-up codes, 3 and 4, become PICK_UP.
            OrderServerTypeEnum.CURBSIDE.type.toString() -> PICK_UP
            "5" -> WALK_IN
            "7" -> DINE_IN
            OrderServerTypeEnum.WALK_IN.type.toString() -> WALK_IN
            "13" -> DELIVERY
            OrderServerTypeEnum.DINE_IN.type.toString() -> DINE_IN
            else -> NO_DEFINE
        }

        @JvmStatic
        fun typesWithOnline(type: String?): List<OrderTypeEnum>? {
            return type?.split(",")?.map {
                withOnline(it)
            }
        }
    }

}
