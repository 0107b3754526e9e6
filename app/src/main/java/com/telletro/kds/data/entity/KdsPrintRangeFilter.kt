/*
 * Nests filter data: each range carries scheme, meal and meal spec ids, and each item pairs a spec
 * id with an option id.
 */
package com.telletro.kds.data.entity

class KdsPrintRangeFilter(val schemeIds: String, val ranges: List<Range> = emptyList()) {
    class Range(
        val schemeId: Int, val mealId: Int, val mealSpecId: Int, val items: List<Item> = emptyList()
    ) {
        class Item(
            val specId: Int, val optionId: Int
        )
    }
}
