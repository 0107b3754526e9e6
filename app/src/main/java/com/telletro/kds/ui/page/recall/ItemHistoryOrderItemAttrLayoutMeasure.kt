/*
 * A placement lambda for the attribute layout. When it runs in a placement scope, it hands the
 * measurables and the placeableMap to the measurer's performLayout, which places each measured
 * child.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class ItemHistoryOrderItemAttrLayoutMeasure(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        with(measurer) { placementScope.performLayout(measurables, placeableMap) }
    }
}
