/*
 * Positions an element between the number text and the icon image, spanning the parent's full
 * height.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ItemProcessOrderItemIconConstraints(

    private val numberText: ConstrainedLayoutReference,
    private val iconImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrains: ConstrainScope) {
        constrains.top.linkTo(constrains.parent.top)
        constrains.start.linkTo(numberText.end, margin = 10.dp)
        constrains.end.linkTo(iconImage.start)
        constrains.bottom.linkTo(constrains.parent.bottom)
        // fillToConstraints makes the width equal the gap from numberText's end plus 10dp to
        // iconImage's start, so it shrinks as the icon widens.
        constrains.width = Dimension.fillToConstraints
    }
}
