/*
 * Tells whether a TimeVo hour is before or after noon.
 */
package com.telletro.kds.ui.widget.picker

enum class TimeType {
    AM,PM
}
