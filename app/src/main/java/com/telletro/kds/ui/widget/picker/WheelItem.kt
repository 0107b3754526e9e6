/*
 * An entry is either a Real one wrapping a value, or the Fill placeholder.
 */
package com.telletro.kds.ui.widget.picker

sealed class WheelItem {
    class Real<T>(val item: T) : WheelItem()
    data object Fill:WheelItem()
}
