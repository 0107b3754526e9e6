/*
 * Three drag values; their ordinals run Start 0, Center 1, End 2.
 */
package com.telletro.kds.ui.widget

enum class DragValue {
    Start, Center, End
}
