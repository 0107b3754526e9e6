/*
 * Constrains an element to sit between nameText's end and the parent's end, spanning numberText's
 * vertical extent from its top to its bottom.
 */
package com.telletro.kds.ui.page.process

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ItemProcessOrderItemAttrTextConstraint(
	private val numberText: ConstrainedLayoutReference,
	private val nameText: ConstrainedLayoutReference
): Function1<ConstrainScope, Unit> {
	override fun invoke(scope: ConstrainScope) {
		scope.top.linkTo(
			anchor = numberText.top
		)
		scope.start.linkTo(
			anchor = nameText.end
		)
		scope.end.linkTo(
			anchor = scope.parent.end
		)
		// Because both top and bottom are tied to numberText, the element is centered vertically
		// against it.
		scope.bottom.linkTo(
			anchor = numberText.bottom
		)
	}
}
