/*
 * Constrains an element to span from the parent's start edge to nameText's start, aligned with
 * nameText's top and baseline.
 */
package com.telletro.kds.ui.page.process

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ItemProcessOrderItemAttrNameConstraint(
	private val nameText: ConstrainedLayoutReference
): Function1<ConstrainScope, Unit> {
	override fun invoke(scope: ConstrainScope) {
		scope.start.linkTo(
			anchor = scope.parent.start
		)
		scope.top.linkTo(
			anchor = nameText.top
		)
		scope.end.linkTo(
			anchor = nameText.start
		)
		// Linking baselines as well as tops lines up the text rows, not only the boxes.
		scope.baseline.linkTo(
			anchor = nameText.baseline
		)
	}
}
