/*
 * Places an element horizontally between nameText's end and the parent end, and vertically between
 * numberText's top and bottom.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Same constraints as DetailTextConstraints, so both elements occupy the same region.
 */
class StatusTextConstraints(private val numberText: ConstrainedLayoutReference,
private val nameText: ConstrainedLayoutReference):(ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // Linking both top and bottom to numberText centres the element on numberText's height.
        scope.top.linkTo(numberText.top, 0.dp)
        scope.start.linkTo(nameText.end, 0.dp)
        scope.end.linkTo(scope.parent.end, 0.dp)
        scope.bottom.linkTo(numberText.bottom, 0.dp)
    }

}
