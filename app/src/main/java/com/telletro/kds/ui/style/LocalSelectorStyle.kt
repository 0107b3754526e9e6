/*
 * Draws selection widgets for Compose screens: a bare check icon, a check-box row, a highlighted
 * choice row and a text row with a tappable switch. The icon and the two check rows keep no state,
 * so the caller redraws them by passing a new checked flag. The switch row alone holds its own
 * state, seeded from checked, and flips it on each tap.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.ui.widget.HorizontalFill

//region public widget

@Composable
private fun Prev() {
    // Private sample that places an unchecked switch row at the top-left of a white, full-size
    // box.
    Box(
        Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.TopStart
    ) {
        WidgetSwitchText(text = "开启时间限制", checked = false)

    }
}

/**
 * Draws only the check drawable that matches checked, as a square of the given size, with no text
 * and no click handling; size 20.dp with checked true gives v_ic_check_true2 at 20 by 20 dp.
 */
@Composable
fun CheckedIcon(size: Dp, checked: Boolean) {
    val id = if (checked) R.drawable.v_ic_check_true2 else R.drawable.v_ic_check_false2
    return Image(
        painter = painterResource(id),
        contentDescription = null,
        modifier = Modifier.size(size),
    )
}

// check
@Composable
fun WidgetCheckBox(
    modifier: Modifier = Modifier,
    text: String,
    checked: Boolean,
) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        val id = if (checked) R.drawable.v_ic_check_true2 else R.drawable.v_ic_check_false2
        // The icon is fixed at 20 dp, and the label follows 10 dp after it, centred vertically
        // with the icon.
        Image(painter = painterResource(id), contentDescription = null, modifier = Modifier.size(20.dp))
        BoldText(modifier = Modifier.padding(start = 10.dp), text = text, fontSize = size17sp)
    }
}


@Composable
fun WidgetCheckText(
    modifier: Modifier = Modifier,
    text: String,
    checked: Boolean,
) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // A checked row shows its text in ColorDRed and adds the hook image; an unchecked one
        // shows ColorBlack text and no image.
        val color = if (checked) ColorDRed else ColorBlack
        BoldText(modifier = Modifier.padding(10.dp), text = text, color = color, fontSize = size16sp)
        HorizontalFill()
        if (checked) {
            Image(painter = painterResource(R.drawable.v_ic_hook), contentDescription = null, modifier = Modifier.size(20.dp))
        }
    }
}

// switch
@Composable
fun WidgetSwitchText(
    modifier: Modifier = Modifier,
    text: String,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    // Remembered without a key, so checked sets only the first value; a later recomposition with a
    // different checked keeps the toggled state.
    val checkedState = remember { mutableStateOf(checked) }
    val switchIdEnable = R.drawable.v_switch_enable
    val switchIdDisable = R.drawable.v_switch_disable
    val switchId = if (checkedState.value) switchIdEnable else switchIdDisable
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        BoldText(modifier = Modifier.padding(10.dp), text = text, fontSize = size20sp)
        HorizontalFill()
        Image(
            painter = painterResource(switchId), contentDescription = null,
            modifier = Modifier.size(48.dp, 24.dp).silenceClick {
                // The state flips before the callback runs, so the callback receives the new
                // value: from unchecked, one tap sets true and passes true.
                checkedState.value = !checkedState.value
                onCheckedChange?.invoke(checkedState.value)
            },
        )
    }
}
//endregion
