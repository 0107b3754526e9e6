package com.telletro.kds.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.ui.style.themeColor
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable

@Composable
fun AddTimeLabel(isDelay: Boolean, addTime: String) {
    // Only the delayed case draws anything. With isDelay false the Row stays empty and takes no
    // space.
    Row(verticalAlignment = Alignment.Top) {

        if (isDelay) {
            // The fixed 35dp height keeps the label's height steady and centres the text
            // vertically.
            Box(
                modifier = Modifier.height(35.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = addTime,
                    style = TextStyle(
                        color = Color(
                            0xFF2270CC
                        ),
                        fontSize = 20.sp
                    )
                )
            }
        }
    }
}

@Composable
fun CustomButton(
    modifier: Modifier = Modifier,
    text: String,
    enable: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {

        // The caller's modifier goes on this inner Box rather than the outer one, so any size or
        // padding it sets shapes the filled, clickable area.
        val modifierTemp = modifier.background(
            if (enable) themeColor
            else themeColor.copy(alpha = 0.7f),
            RoundedCornerShape(AppDesign.dp_10)
        )
        // Clicks are ignored while enable is false. The dimmed background and text are the only
        // visual sign of that state.
        Box(
            modifierTemp.stableClickable(
                enabled = enable,
                onClick = { onClick() }
            ).clip(RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center
        ) {

            // The text fades along with the background, drawn at 0.7 alpha when disabled.
            val colorTemp = if (enable) Color.White else Color.White.copy(alpha = 0.7f)

            Text(
                text = text,
                style = TextStyle(
                    color = colorTemp,
                    fontSize = AppDesign.sp_24,
                    fontWeight = FontWeight.W600
                )
            )
        }
        if (!enable) {
            Box(modifier = Modifier.background(color = Color.White.copy(0.3f)))
        }
    }
}

@Composable
fun HomeTopBarDivider(modifier: Modifier = Modifier) {
    VerticalDivider(
        modifier = Modifier
            .width(AppDesign.dp_2)
            .fillMaxHeight(),
        color = Color.Black
    )
}
