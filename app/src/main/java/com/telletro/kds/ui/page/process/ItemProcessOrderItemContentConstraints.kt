/*
 * Places a content element after the name text, stretched from nameText's end to the parent's end,
 * with top and bottom pinned to numberText so it shares that row's vertical extent.
 */
package com.telletro.kds.ui.page.process

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ItemProcessOrderItemContentConstraints(
    private val numberText: ConstrainedLayoutReference,
    private val nameText: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrains: ConstrainScope) {
        constrains.top.linkTo(numberText.top)
        constrains.start.linkTo(nameText.end)
        constrains.end.linkTo(constrains.parent.end)
        constrains.bottom.linkTo(numberText.bottom)
    }
}
