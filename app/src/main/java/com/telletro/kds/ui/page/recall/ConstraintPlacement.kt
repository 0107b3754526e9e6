/*
 * Runs a constraint layout's placement step as a reusable placement-scope lambda, handing the
 * measurer its measurables and the placeables already measured for them.
 */
package com.telletro.kds.ui.page.recall

import android.annotation.SuppressLint
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

@SuppressLint("RestrictedApi")
class ConstraintPlacement(
    private val measurer: Measurer2,
    private val measurables:List<Measurable>,
    private val placeableMap:Map<Measurable, Placeable?>
) :Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(placeableScope: Placeable.PlacementScope) {
        // with brings the measurer's performLayout extension into scope.
        with(measurer) {
           placeableScope.performLayout(measurables, placeableMap)
        }
    }

}
