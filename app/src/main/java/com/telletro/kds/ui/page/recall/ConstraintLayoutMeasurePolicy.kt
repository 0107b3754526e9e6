/*
 * Measures and places the children of a constraint layout. It hands the constraints, layout
 * direction, constraint set and children to the measurer, which fills a placeable map and returns
 * the overall size; the placement block then lets the same measurer position those placeables.
 * Reading contentTracker and remeasureRequesterState during measure subscribes this pass to both
 * states, so writing either one triggers a new measure.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class ConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Unit>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // A new map is made for each pass. performMeasure fills it and performLayout reads it, so
        // both calls must receive this same instance.
        val placeableMap = mutableMapOf<Measurable, Placeable>()
        // Read to re-measure whenever the content recomposes
        contentTracker.value
        val size = measurer.performMeasure(
            constraints = constraints,
            layoutDirection = layoutDirection,
            constraintSet = constraintSet,
            measurables = measurables,
            placeableMap = placeableMap,
            optimizationLevel = optimizationLevel
        )
        // Read to re-measure when a remeasure is requested
        remeasureRequesterState.value
        // The layout size is the one the measurer returned. Children are placed later in the
        // placement block, using the measurables and placeables from this pass.
        return layout(size.width, size.height) {
            with(measurer) { performLayout(measurables, placeableMap) }
        }
    }
}
