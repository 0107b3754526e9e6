/*
 * Supplies constraint rules that stretch an element from the parent's start to the start of
 * nameText, aligned with nameText's top and baseline.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class NameTextConstraints(private val nameText: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, 0.dp)
        scope.top.linkTo(nameText.top, 0.dp)
        scope.end.linkTo(nameText.start, 0.dp)
        scope.baseline.linkTo(nameText.baseline,0.dp)
    }

}
