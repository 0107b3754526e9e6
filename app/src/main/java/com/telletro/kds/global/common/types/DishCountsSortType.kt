/*
 * Pairs each dish-count sort order with a stored integer code and a string resource for its label.
 */
package com.telletro.kds.global.common.types

import com.telletro.kds.R

enum class DishCountsSortType(val code: Int, val label: Int) {
    COUNT(0, R.string.label_dish_counts_sort_count),
    NAME(1, R.string.label_dish_counts_sort_name);

    companion object {
        @JvmStatic
        fun with(code: Int?): DishCountsSortType {
            // Null or unrecognised codes, e.g. 5, resolve to COUNT.
            return when(code) {
                NAME.code -> NAME
                else -> COUNT
            }
        }
    }
}
