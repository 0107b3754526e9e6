/*
 * Measure policy for a ConstraintLayout. Each pass reads two state objects, so Compose runs the
 * pass again when either changes. It then lets the Measurer2 measure the children against
 * constraintSet. Finally it sizes the layout to that result and places the children from the same
 * placeable map.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

internal class ItemProcessOrderItemMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Unit>
): MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // performMeasure fills this map and performLayout reads it, so each pass starts with an
        // empty map.
        val placeables: MutableMap<Measurable, Placeable> = mutableMapOf<Measurable, Placeable>()
        // Read so that content changes trigger a new measurement
        contentTracker.value
        // Measures the children using constraintSet, the incoming constraints, layout direction
        // and optimizationLevel. Returns the size that the whole layout reports.
        val mainIntSize: IntSize = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeables,
            optimizationLevel
        )

        // Read so that remeasure requests trigger a new measurement
        remeasureRequesterState.value
        return layout(
            mainIntSize.width,
            mainIntSize.height
        ) {
            // Placement runs after measure returns and reuses the placeables captured in this
            // pass.
            with(measurer) { performLayout(measurables, placeables) }
        }
    }
}
