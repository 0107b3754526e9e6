/*
 * Placement block that lets the Measurer2 position measurables using the placeables in
 * placeableMap. It performs the same step as the layout block in
 * ItemProcessOrderItemMeasurePolicy.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

private class ItemProcessOrderItemAttrPlacement(
	private val measurer: Measurer2,
	private val measurables: List<Measurable>,
	private val placeableMap: Map<Measurable, Placeable>
): Function1<Placeable.PlacementScope, Unit> {
	override fun invoke(placementScope: Placeable.PlacementScope) {
		with(measurer) { placementScope.performLayout(measurables, placeableMap) }
	}
}
