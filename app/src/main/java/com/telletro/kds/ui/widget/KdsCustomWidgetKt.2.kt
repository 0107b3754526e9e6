package com.telletro.kds.ui.widget

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telletro.kds.ui.style.getThemeColor
import com.telletro.kds.ui.theme.AppDesign

// iOS-style switch widget: a rounded track whose thumb slides according to the checked state.
@Composable
fun IosSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checkedColor: Color = getThemeColor(),
    uncheckedColor: Color = Color(0xFFE9E9EA),
    thumbColor: Color = Color.White
) {
    // Thumb position ratio; the unchecked position keeps a small inset from the start edge
    val translationRatio by animateFloatAsState(
        targetValue = if (checked) 1f else 0.1f,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        )
    )

    // Taps show no press indication and are ignored when enabled is false. The track colour
    // switches at once, while the thumb animates.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(AppDesign.dp_100))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled
            ) {
                // The switch keeps no state of its own, so it only moves once the caller passes
                // the negated value back as checked.
                onCheckedChange(!checked)
            }
            .background(
                if (checked) checkedColor else uncheckedColor, RoundedCornerShape(16.dp)
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // Thumb offset is 42 scaled by the animated ratio, divided by AppDesign.scaleDensity: at
        // ratio 0.1 (unchecked) it is 4.2 / scaleDensity dp, at 1 (checked) 42 / scaleDensity dp,
        // with values in between during the 300 ms animation.
        Box(
            modifier = Modifier
                .offset(x = (translationRatio * 42 / AppDesign.scaleDensity).dp)
                .size(AppDesign.dp_42)
                .background(
                    thumbColor, RoundedCornerShape(99.dp)
                )
        )
    }
}
