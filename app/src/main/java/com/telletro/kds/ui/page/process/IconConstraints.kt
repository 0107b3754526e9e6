/*
 * Places the trailing box between the name text's end and the parent's end. Its top and bottom are
 * tied to the quantity text, so it centers vertically on the quantity's line.
 */
package com.telletro.kds.ui.page.process

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class IconConstraints(
    private val numberText: ConstrainedLayoutReference,
    private val nameText: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(iconConstraints: ConstrainScope) {
        iconConstraints.top.linkTo(numberText.top)
        iconConstraints.start.linkTo(nameText.end)
        iconConstraints.end.linkTo(iconConstraints.parent.end)
        iconConstraints.bottom.linkTo(numberText.bottom)
    }
}
