// Stand-in for androidx.constraintlayout.compose ConstraintSet, RawConstraintSet, ConstraintSetForInlineDsl,
// State and CompositionSource (constraintlayout-compose, not served here). State is the served
// constraintlayout-core State with the density its Dp margins and sizes are turned into pixels with.
package androidx.constraintlayout.compose

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/** The constraints of one layout pass, collected in a core [androidx.constraintlayout.core.state.State]. */
class State(val density: Density) : androidx.constraintlayout.core.state.State() {
    internal fun toPx(dp: Dp): Int = with(density) { dp.roundToPx() }
}

/** Writes a layout's constraints into a [State] before it is solved. */
interface ConstraintSet {
    fun applyTo(state: State, measurables: List<Measurable>)
}

/** A set taken from a [ConstraintLayoutScope.containerObject] snapshot. */
class RawConstraintSet(private val containerObject: ConstraintContainer) : ConstraintSet {
    override fun applyTo(state: State, measurables: List<Measurable>) {
        containerObject.applyTo(state)
    }
}

/** The set a ConstraintLayout's own content records in its [ConstraintLayoutScope]. */
class ConstraintSetForInlineDsl(private val scope: ConstraintLayoutScope) : ConstraintSet {
    override fun applyTo(state: State, measurables: List<Measurable>) {
        scope.applyTo(state)
    }
}

/** What last set a layout's constraints. */
enum class CompositionSource {
    Unknown,
    Content,
}
