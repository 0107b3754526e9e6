package com.telletro.kds.ui.page.process

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * Snapshots the scope's constraints: on the first run they are stored in [start] and [end],
 * afterwards each new snapshot is sent to [channel].
 */
class ConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override operator fun invoke() {
        val new = RawConstraintSet(scope.containerObject.clone())
        // If either set is still null, both are reset to the same snapshot, so start and end begin
        // equal.
        if (start.value == null || end.value == null) {
            start.value = new
            end.value = start.value
        } else {
            // trySend never suspends; its result is ignored, so a snapshot is dropped if the
            // channel is full or closed.
            channel.trySend(new)
        }
    }
}
