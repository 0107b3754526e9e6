/*
 * Print size constants: order type 48, other fields 30.
 */
package com.telletro.kds.util.print

//内容配置
object PrintConfigure {
    const val SIZE_MERCHANT_NAME = 30
    const val SIZE_CUSTOMER = 30
    const val SIZE_EMPTY_LINE=30
    const val SIZE_ORDER_TYPE = 48
}
