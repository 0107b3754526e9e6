/*
 * Snapshots a ConstraintLayoutScope's constraints after composition as a RawConstraintSet built
 * from a clone of its container object. While start or end is still null, the same snapshot seeds
 * both states. After that, each new snapshot is offered to the channel with trySend instead.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ItemHistoryOrderItemSubAttrConstraintCallback(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val constraintSet = RawConstraintSet(scope.containerObject.clone())
        if (start.value == null || end.value == null) {
            start.value = constraintSet
            end.value = constraintSet
        } else {
            channel.trySend(constraintSet)
        }
    }
}
