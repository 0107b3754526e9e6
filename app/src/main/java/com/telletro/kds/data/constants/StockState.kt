/*
 * Groups the three stock status codes as constants for comparing item status ints.
 */
package com.telletro.kds.data.constants

object StockState {
    /**
     * 1:在售中, 2:已下架, 3:已售罄
     */

    const val STOCK_ON = 1
    const val STOCK_OFF = 2
    const val STOCK_OUT = 3
}
