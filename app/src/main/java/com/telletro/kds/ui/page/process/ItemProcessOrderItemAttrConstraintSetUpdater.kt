/*
 * Takes a snapshot of the scope's current constraints and routes it. The first call stores the
 * snapshot in both start and end. Each later call sends it on the channel.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

private class ItemProcessOrderItemAttrConstraintSetUpdater(
	private val scope: ConstraintLayoutScope,
	private val start: MutableState<RawConstraintSet?>,
	private val end: MutableState<RawConstraintSet?>,
	private val channel: Channel<RawConstraintSet>,
): Function0<Unit> {
	override fun invoke() {
		val set = RawConstraintSet(
			scope.containerObject.clone()
		)
		// A new snapshot goes to the channel only when both states are non-null. trySend does not
		// suspend the caller.
		if(start.value != null && end.value != null) {
			channel.trySend(
				element = set
			)
		} else {
			start.value = set
			// end receives the same instance as start, so both describe one layout until a later
			// snapshot arrives.
			end.value = start.value
		}
	}
}
