/*
 * Constrains an element to fill the parent's height and the horizontal space between numberText's
 * end and iconImage's start. The start gap depends on the attribute's origin type.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.SpecialActionTypeEnum

private class ItemProcessOrderItemAttrNumberConstraint(
    private val numberText: ConstrainedLayoutReference,
    private val attr: ItemHomeOrderContent.Attr,
    private val iconImage: ConstrainedLayoutReference
): Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(
            anchor = scope.parent.top
        )
        scope.start.linkTo(
            anchor = numberText.end,
            margin = Dp(if(attr.originAttrType != SpecialActionTypeEnum.NONE) 6f else 10f)
        )
        scope.end.linkTo(
            anchor = iconImage.start
        )
        scope.bottom.linkTo(
            anchor = scope.parent.bottom
        )
        // fillToConstraints stretches the width across the space between the two anchors instead
        // of wrapping the content.
        scope.width = Dimension.fillToConstraints
    }
}
