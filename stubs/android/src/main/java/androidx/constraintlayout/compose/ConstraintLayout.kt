// Stand-in for androidx.constraintlayout.compose.ConstraintLayout (constraintlayout-compose, not served here): a
// layout whose children are placed by the links their constrainAs blocks give, solved by the served
// constraintlayout-core solver through Measurer2.
package androidx.constraintlayout.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.constraintlayout.core.widgets.Optimizer

@Composable
fun ConstraintLayout(
    modifier: Modifier = Modifier,
    optimizationLevel: Int = Optimizer.OPTIMIZATION_STANDARD,
    content: @Composable ConstraintLayoutScope.() -> Unit,
) {
    val density = LocalDensity.current
    val measurer = remember(density) { Measurer2(density) }
    val scope = remember { ConstraintLayoutScope() }
    val constraintSet = remember(scope) { ConstraintSetForInlineDsl(scope) }
    // Written by each run of the content and read by the measure, so new constraints are solved again.
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    val measurePolicy = remember(measurer, constraintSet, optimizationLevel) {
        MeasurePolicy { measurables, constraints ->
            contentTracker.value
            val placeableMap = mutableMapOf<Measurable, Placeable>()
            val size = measurer.performMeasure(
                constraints, layoutDirection, constraintSet, measurables, placeableMap, optimizationLevel
            )
            layout(size.width, size.height) {
                with(measurer) { performLayout(measurables, placeableMap) }
            }
        }
    }
    // The solver may measure a child more than once in a pass.
    @Suppress("DEPRECATION")
    MultiMeasureLayout(
        modifier = modifier,
        measurePolicy = measurePolicy,
        content = {
            contentTracker.value = Unit
            scope.reset()
            scope.content()
        }
    )
}
