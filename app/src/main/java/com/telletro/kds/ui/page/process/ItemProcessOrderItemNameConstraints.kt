/*
 * Places an element at the parent's start, ending where nameText begins, with its top and baseline
 * aligned to nameText so both texts read on one line.
 */
package com.telletro.kds.ui.page.process

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ItemProcessOrderItemNameConstraints(
    private val nameText: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrains: ConstrainScope) {
        constrains.start.linkTo(constrains.parent.start)
        constrains.top.linkTo(nameText.top)
        constrains.end.linkTo(nameText.start)
        constrains.baseline.linkTo(nameText.baseline)
    }
}
