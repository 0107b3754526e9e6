/*
 * Constrains a sub attribute row's name text. It runs from the quantity text to the trailing box
 * and spans the parent's full height. These are the same constraints
 * ItemSubAttrConstraintLayoutContent applies inline, packaged as a callable object.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.SpecialActionTypeEnum

private class AnnotatedTextConstraints(
    private val numberText: ConstrainedLayoutReference,
    private val subAttr: ItemHomeOrderContent.Attr,
    private val iconImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(annotatedTextConstraints: ConstrainScope) {
        annotatedTextConstraints.top.linkTo(annotatedTextConstraints.parent.top)
        annotatedTextConstraints.start.linkTo(
            numberText.end,
            margin = when (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                true -> 6
                else -> 10
            }.dp
        )
        annotatedTextConstraints.end.linkTo(iconImage.start)
        annotatedTextConstraints.bottom.linkTo(annotatedTextConstraints.parent.bottom)
        // fillToConstraints sizes the width to the space left between the quantity and the box, so
        // a long name wraps instead of overlapping either one.
        annotatedTextConstraints.width = Dimension.fillToConstraints
    }
}
