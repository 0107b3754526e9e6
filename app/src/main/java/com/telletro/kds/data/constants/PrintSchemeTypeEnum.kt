/*
 * Enumerates print scheme kinds, each with a numeric code and a display name, and converts a
 * possibly null code back to its constant.
 */
package com.telletro.kds.data.constants

enum class PrintSchemeTypeEnum(
    /**
     * 打印方案类型 1订单小票 2厨房小票 3标签小票 4交易小票 5打包单 6Report Printer
     */
    val code: Int,
    val desc: String
) {
    /**
     * Codes must stay unique, since with compares them in declaration order and returns the first
     * match.
     */
    PRINT_SCHEME_TYPE_ORDER(1, "订单小票"), PRINT_SCHEME_TYPE_KITCHEN(
        2, "厨房小票"
    ),
    PRINT_SCHEME_TYPE_LABEL(3, "标签小票"), PRINT_SCHEME_TYPE_TRADE_RECEIPT(
        4, "交易小票"
    ),
    PRINT_SCHEME_TYPE_PACKER(5, "打包单"), PRINT_SCHEME_TYPE_REPORT(6, "Report Printer");

    companion object {
        /**
         * Tests codes 1 to 6 in turn. A null or unknown code such as 0 or 7 falls back to
         * PRINT_SCHEME_TYPE_ORDER, so the result alone cannot distinguish an unknown code from 1.
         */
        fun with(type: Int?): PrintSchemeTypeEnum {
            return if (type != null && type == PRINT_SCHEME_TYPE_ORDER.code) {
                PRINT_SCHEME_TYPE_ORDER
            } else if (type != null && type == PRINT_SCHEME_TYPE_KITCHEN.code) {
                PRINT_SCHEME_TYPE_KITCHEN
            } else if (type != null && type == PRINT_SCHEME_TYPE_LABEL.code) {
                PRINT_SCHEME_TYPE_LABEL
            } else if (type != null && type == PRINT_SCHEME_TYPE_TRADE_RECEIPT.code) {
                PRINT_SCHEME_TYPE_TRADE_RECEIPT
            } else if (type != null && type == PRINT_SCHEME_TYPE_PACKER.code) {
                PRINT_SCHEME_TYPE_PACKER
            } else if (type != null && type == PRINT_SCHEME_TYPE_REPORT.code) {
                PRINT_SCHEME_TYPE_REPORT
            } else {
                // This fallback is the same constant returned for code 1.
                PRINT_SCHEME_TYPE_ORDER
            }
        }
    }
}
