// Stand-in for androidx.constraintlayout.compose.Measurer2 (constraintlayout-compose, not served here): solves a
// ConstraintSet with the served constraintlayout-core solver (ConstraintWidgetContainer + BasicMeasure), measuring
// the children as Compose Measurables, and places them where the solver put them.
package androidx.constraintlayout.compose

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.constraintlayout.core.state.Dimension as CoreDimension
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure

class Measurer2(private val density: Density) {
    // Where the last measure pass put each child; read when placing.
    private val positions = mutableMapOf<Measurable, IntOffset>()

    // The map the measure pass in progress fills.
    private var placeables: MutableMap<Measurable, Placeable> = mutableMapOf()

    private val childMeasurer = object : BasicMeasure.Measurer {
        override fun measure(widget: ConstraintWidget, measure: BasicMeasure.Measure) {
            val measurable = widget.companionWidget as? Measurable
            val (minWidth, maxWidth) = axisBounds(
                measure.horizontalBehavior, measure.horizontalDimension, measure.measureStrategy,
                widget.mMatchConstraintDefaultWidth
            )
            val (minHeight, maxHeight) = axisBounds(
                measure.verticalBehavior, measure.verticalDimension, measure.measureStrategy,
                widget.mMatchConstraintDefaultHeight
            )
            if (measurable == null) {
                // A ref that was linked to but holds no child takes the least size it may.
                measure.measuredWidth = minWidth
                measure.measuredHeight = minHeight
                measure.measuredHasBaseline = false
                return
            }
            val placeable = measurable.measure(Constraints(minWidth, maxWidth, minHeight, maxHeight))
            placeables[measurable] = placeable
            measure.measuredWidth = placeable.width
            measure.measuredHeight = placeable.height
            val baseline = placeable[FirstBaseline]
            measure.measuredHasBaseline = baseline != AlignmentLine.Unspecified
            measure.measuredBaseline = if (measure.measuredHasBaseline) baseline else 0
        }

        override fun didMeasures() = Unit
    }

    /** Solves [constraintSet] within [constraints], measuring [measurables] into [placeableMap]; returns the layout's size. */
    fun performMeasure(
        constraints: Constraints,
        layoutDirection: LayoutDirection,
        constraintSet: ConstraintSet,
        measurables: List<Measurable>,
        placeableMap: MutableMap<Measurable, Placeable>,
        optimizationLevel: Int,
    ): IntSize {
        placeables = placeableMap
        val state = State(density)
        state.width(rootDimension(constraints.hasFixedWidth, constraints.minWidth, constraints.maxWidth))
        state.height(rootDimension(constraints.hasFixedHeight, constraints.minHeight, constraints.maxHeight))
        constraintSet.applyTo(state, measurables)
        // A child without constrainAs gets a reference of its own, with no links.
        measurables.forEach { state.map(it.layoutId ?: it, it) }
        // A new container each pass: one kept from an earlier pass keeps its old wrap size.
        val root = ConstraintWidgetContainer(0, 0)
        state.apply(root)
        root.updateHierarchy()
        root.measurer = childMeasurer
        root.optimizationLevel = optimizationLevel
        root.setRtl(layoutDirection == LayoutDirection.Rtl)
        root.measure(
            optimizationLevel,
            rootMode(constraints.hasFixedWidth, constraints.hasBoundedWidth), constraints.maxWidth.bounded(),
            rootMode(constraints.hasFixedHeight, constraints.hasBoundedHeight), constraints.maxHeight.bounded(),
            0, 0, 0, 0
        )
        positions.clear()
        for (child in root.children) {
            val measurable = child.companionWidget as? Measurable ?: continue
            // The solver may end on a size it did not last measure the child at; measure it at that size.
            val placeable = placeableMap[measurable]
            if (placeable == null || placeable.width != child.width || placeable.height != child.height) {
                placeableMap[measurable] = measurable.measure(Constraints.fixed(child.width, child.height))
            }
            positions[measurable] = IntOffset(child.x, child.y)
        }
        return IntSize(
            constraints.constrainWidth(root.width),
            constraints.constrainHeight(root.height)
        )
    }

    /** Places each child of the last measure pass where the solver put it. */
    fun Placeable.PlacementScope.performLayout(measurables: List<Measurable>, placeableMap: Map<Measurable, Placeable?>) {
        for (measurable in measurables) {
            val placeable = placeableMap[measurable] ?: continue
            placeable.place(positions[measurable] ?: IntOffset.Zero)
        }
    }

    private fun rootDimension(fixed: Boolean, min: Int, max: Int): CoreDimension =
        if (fixed) {
            CoreDimension.Fixed(max)
        } else {
            CoreDimension.Wrap().min(min).max(max.bounded(Int.MAX_VALUE))
        }

    private fun rootMode(fixed: Boolean, bounded: Boolean): Int = when {
        fixed -> BasicMeasure.EXACTLY
        bounded -> BasicMeasure.AT_MOST
        else -> BasicMeasure.UNSPECIFIED
    }

    private fun Int.bounded(unbounded: Int = 0): Int = if (this == Constraints.Infinity) unbounded else this

    // The Compose bounds for one axis of a child, from what the solver asks for it.
    private fun axisBounds(behaviour: DimensionBehaviour, size: Int, strategy: Int, matchDefault: Int): Pair<Int, Int> {
        val given = size.coerceAtLeast(0)
        return when (behaviour) {
            DimensionBehaviour.FIXED, DimensionBehaviour.MATCH_PARENT -> given to given
            DimensionBehaviour.WRAP_CONTENT -> 0 to Constraints.Infinity
            DimensionBehaviour.MATCH_CONSTRAINT ->
                if (strategy == BasicMeasure.Measure.SELF_DIMENSIONS) {
                    0 to Constraints.Infinity
                } else if (matchDefault == ConstraintWidget.MATCH_CONSTRAINT_WRAP) {
                    0 to given
                } else {
                    given to given
                }
        }
    }
}
