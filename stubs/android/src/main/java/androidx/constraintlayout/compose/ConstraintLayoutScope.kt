// Stand-in for androidx.constraintlayout.compose ConstraintLayoutScope, ConstrainedLayoutReference and
// ConstrainScope (constraintlayout-compose, not served here): the DSL that records each child's links and sizes,
// later written into the served constraintlayout-core State.
package androidx.constraintlayout.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.core.state.ConstraintReference

/** A child of a ConstraintLayout, by its id; [top] etc. are its edges other children link to. */
class ConstrainedLayoutReference(val id: Any) {
    val start = VerticalAnchor(id, isEnd = false)
    val end = VerticalAnchor(id, isEnd = true)
    val top = HorizontalAnchor(id, isBottom = false)
    val bottom = HorizontalAnchor(id, isBottom = true)
    val baseline = BaselineAnchor(id)
}

class VerticalAnchor internal constructor(internal val id: Any, internal val isEnd: Boolean)

class HorizontalAnchor internal constructor(internal val id: Any, internal val isBottom: Boolean)

class BaselineAnchor internal constructor(internal val id: Any)

/** The refs handed out by one [ConstraintLayoutScope.createRefs] call. */
class ConstrainedLayoutReferences internal constructor(
    private val scope: ConstraintLayoutScope,
    private val first: Int,
) {
    operator fun component1(): ConstrainedLayoutReference = scope.refAt(first)
    operator fun component2(): ConstrainedLayoutReference = scope.refAt(first + 1)
    operator fun component3(): ConstrainedLayoutReference = scope.refAt(first + 2)
}

/** The constraints recorded for the children of one layout, in the order they were given. */
class ConstraintContainer private constructor(private val scopes: MutableList<ConstrainScope>) {
    internal constructor() : this(mutableListOf())

    /** A copy that later records and resets of this container leave unchanged. */
    fun clone(): ConstraintContainer = ConstraintContainer(scopes.toMutableList())

    internal fun add(scope: ConstrainScope) {
        scopes += scope
    }

    internal fun clear() {
        scopes.clear()
    }

    internal fun applyTo(state: State) {
        scopes.forEach { it.applyTo(state) }
    }
}

class ConstraintLayoutScope {
    /** The constraints recorded since the last [reset]. */
    val containerObject: ConstraintContainer = ConstraintContainer()

    // Refs are kept across resets, so each pass hands out the same refs in the same order.
    private val refs = ArrayList<ConstrainedLayoutReference>()
    private var nextRef = 0

    /** Drops the recorded constraints and starts handing out refs from the first again. */
    fun reset() {
        containerObject.clear()
        nextRef = 0
    }

    fun createRefs(): ConstrainedLayoutReferences {
        val first = nextRef
        nextRef += REFS_PER_CALL
        return ConstrainedLayoutReferences(this, first)
    }

    internal fun refAt(index: Int): ConstrainedLayoutReference {
        while (refs.size <= index) {
            refs += ConstrainedLayoutReference("ref${refs.size}")
        }
        return refs[index]
    }

    /** Tags this child as [ref] and records the constraints [constrainBlock] gives it. */
    fun Modifier.constrainAs(ref: ConstrainedLayoutReference, constrainBlock: ConstrainScope.() -> Unit): Modifier {
        containerObject.add(ConstrainScope(ref.id).apply(constrainBlock))
        return this.layoutId(ref.id)
    }

    /** Writes the recorded constraints into [state]. */
    fun applyTo(state: State) {
        containerObject.applyTo(state)
    }

    private companion object {
        const val REFS_PER_CALL = 3
    }
}

/** The constraints of one child, recorded as steps run on its core reference when the layout is solved. */
class ConstrainScope internal constructor(internal val id: Any) {
    private val steps = mutableListOf<(State, ConstraintReference) -> Unit>()

    val parent = ConstrainedLayoutReference(androidx.constraintlayout.core.state.State.PARENT)

    val start = VerticalAnchorable(isEnd = false)
    val end = VerticalAnchorable(isEnd = true)
    val top = HorizontalAnchorable(isBottom = false)
    val bottom = HorizontalAnchorable(isBottom = true)
    val baseline = BaselineAnchorable()

    var width: Dimension = Dimension.wrapContent
        set(value) {
            field = value
            steps += { _, ref -> ref.width(value.toCore()) }
        }

    var height: Dimension = Dimension.wrapContent
        set(value) {
            field = value
            steps += { _, ref -> ref.height(value.toCore()) }
        }

    /** The share of free space this child takes in a horizontal chain. */
    var horizontalChainWeight: Float = Float.NaN
        set(value) {
            field = value
            steps += { _, ref -> ref.horizontalChainWeight = value }
        }

    /** Links start and end at once; [bias] places the child between them (0 at start, 1 at end). */
    fun linkTo(
        start: VerticalAnchor,
        end: VerticalAnchor,
        startMargin: Dp = 0.dp,
        endMargin: Dp = 0.dp,
        bias: Float = 0.5f,
    ) {
        this.start.linkTo(start, startMargin)
        this.end.linkTo(end, endMargin)
        steps += { _, ref -> ref.horizontalBias(bias) }
    }

    /** Centres the child vertically on [other]'s top and bottom. */
    fun centerVerticallyTo(other: ConstrainedLayoutReference) {
        top.linkTo(other.top)
        bottom.linkTo(other.bottom)
        steps += { _, ref -> ref.verticalBias(0.5f) }
    }

    internal fun applyTo(state: State) {
        val ref = state.constraints(id)
        steps.forEach { it(state, ref) }
    }

    inner class VerticalAnchorable internal constructor(private val isEnd: Boolean) {
        fun linkTo(anchor: VerticalAnchor, margin: Dp = 0.dp) {
            steps += { state, ref ->
                when {
                    !isEnd && !anchor.isEnd -> ref.startToStart(anchor.id)
                    !isEnd -> ref.startToEnd(anchor.id)
                    !anchor.isEnd -> ref.endToStart(anchor.id)
                    else -> ref.endToEnd(anchor.id)
                }.margin(state.toPx(margin))
            }
        }
    }

    inner class HorizontalAnchorable internal constructor(private val isBottom: Boolean) {
        fun linkTo(anchor: HorizontalAnchor, margin: Dp = 0.dp) {
            steps += { state, ref ->
                when {
                    !isBottom && !anchor.isBottom -> ref.topToTop(anchor.id)
                    !isBottom -> ref.topToBottom(anchor.id)
                    !anchor.isBottom -> ref.bottomToTop(anchor.id)
                    else -> ref.bottomToBottom(anchor.id)
                }.margin(state.toPx(margin))
            }
        }
    }

    inner class BaselineAnchorable internal constructor() {
        fun linkTo(anchor: BaselineAnchor, margin: Dp = 0.dp) {
            steps += { state, ref -> ref.baselineToBaseline(anchor.id).margin(state.toPx(margin)) }
        }
    }
}
