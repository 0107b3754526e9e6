/*
 * Uses the same routing as the attribute updater, applied to the sub-attribute layout. Each call
 * builds a RawConstraintSet from the scope's containerObject. It either seeds both states or
 * forwards the set.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

private class ItemProcessOrderItemSubAttrConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
): Function0<Unit> {
    override fun invoke() {
        val set = RawConstraintSet(
            scope.containerObject.clone()
        )
        // Until both states are set, the snapshot becomes both start and end. After that, every
        // snapshot goes to the channel.
        if(start.value != null && end.value != null) {
            channel.trySend(set)
        }else{
            start.value = set
            // Assigning start.value rather than set gives end the same instance that start holds.
            end.value = start.value
        }
    }
}
