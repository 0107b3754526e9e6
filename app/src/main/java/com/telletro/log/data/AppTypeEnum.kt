/*
 * Two app kinds, each carrying a fixed integer type code.
 */
package com.telletro.log.data

enum class AppTypeEnum(val type: Int) {
    STATION(1), KIOSK(2)
}
