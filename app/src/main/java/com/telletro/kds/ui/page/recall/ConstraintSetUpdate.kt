/*
 * Snapshots the layout scope's current constraints into a RawConstraintSet each time it is
 * invoked. The first snapshot fills both the start and end states, and later snapshots are
 * streamed through a channel.
 */
package com.telletro.kds.ui.page.recall

import android.annotation.SuppressLint
import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

@SuppressLint("RestrictedApi")
class ConstraintSetUpdate(private val scope: ConstraintLayoutScope,private val start: MutableState<RawConstraintSet?>,
                          private val end: MutableState<RawConstraintSet?>, private val channel: Channel<RawConstraintSet>):Function0<Unit> {
    override fun invoke() {
        val rawSet = RawConstraintSet(scope.containerObject.clone())
        // If either state is empty, both are set to the same first snapshot and nothing is sent.
        if (start.value == null || end.value == null) {
            start.value = rawSet
            end.value = start.value
            return
        }
        // Once both sets exist, further updates go through the channel.
        channel.trySend(rawSet)
    }

}
