/*
 * Constrains the quantity text to run from the parent's start to the name text's start. It shares
 * the name text's top and baseline, so both texts line up.
 */
package com.telletro.kds.ui.page.process

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class NameTextConstraints(
    private val nameText: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(nameTextConstraints: ConstrainScope) {
        nameTextConstraints.start.linkTo(nameTextConstraints.parent.start)
        nameTextConstraints.top.linkTo(nameText.top)
        nameTextConstraints.end.linkTo(nameText.start)
        nameTextConstraints.baseline.linkTo(nameText.baseline)
    }
}
