/*
 * Supplies constraint rules for an origin mark that fills the parent's full height and the
 * horizontal gap between the number text and the icon image.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.SpecialActionTypeEnum

class OriginMarkConstraints(
    private val numberText: ConstrainedLayoutReference,private val attr: ItemHomeOrderContent.Attr,
    private val iconImage: ConstrainedLayoutReference):(ConstrainScope) -> Unit{
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top, 0.dp)
        // The gap after numberText is 6dp for any originAttrType other than NONE and 10dp for
        // NONE.
        scope.start.linkTo(numberText.end, if(attr.originAttrType!= SpecialActionTypeEnum.NONE) 6.dp else 10.dp)
        scope.end.linkTo(iconImage.start, 0.dp)
        scope.bottom.linkTo(scope.parent.bottom,0.dp)
        // fillToConstraints makes the width stretch across the linked gap.
        scope.width = Dimension.fillToConstraints
    }

}
