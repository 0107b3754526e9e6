// Stand-in for androidx.constraintlayout.compose.Dimension (constraintlayout-compose, not served here):
// the sizes a child can take in a ConstraintLayout, handed on to the served constraintlayout-core Dimension.
package androidx.constraintlayout.compose

import androidx.constraintlayout.core.state.Dimension as CoreDimension

class Dimension internal constructor(internal val toCore: () -> CoreDimension) {
    companion object {
        /** Takes exactly the space between the two links of its axis. */
        val fillToConstraints: Dimension = Dimension { CoreDimension.Suggested(CoreDimension.SPREAD_DIMENSION) }

        /** Takes the size of the content, even past the links. */
        val wrapContent: Dimension = Dimension { CoreDimension.Wrap() }

        /** Takes the size of the content, but no more than the space between the links. */
        val preferredWrapContent: Dimension = Dimension { CoreDimension.Suggested(CoreDimension.WRAP_DIMENSION) }
    }
}
