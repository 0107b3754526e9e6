package com.telletro.kds.ui.widget.picker

sealed class WheelItem {
    /**
     * Wraps one wheel value, which may be null.
     */
    class Real(val item: Any?) : WheelItem()
    /**
     * Placeholder entry that carries no value.
     */
    data object Fill:WheelItem()
}
