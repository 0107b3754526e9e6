package com.telletro.kds.ui.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.getThemeColor
import com.telletro.kds.ui.theme.AppDesign
import kotlinx.coroutines.CoroutineScope

// Keypad button with a press-scale animation; the connect key only reacts to taps while enabled.
@Composable
fun KeyButton(
    isEnable:Boolean = true,
    btn:KeyboardPressBean,
    onClick: (KeyboardPressBean) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    val resources = LocalMainViewModel.current.resources
    val isPressed = remember { mutableStateOf(false) }
    // The zero key is wider than the others (dp_372 against dp_180); only the connect key is
    // taller.
    val width = remember {
        if(btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO){
            AppDesign.dp_372
        }else{
            AppDesign.dp_180
        }
    }
    val height = remember {
        if(btn.type == KeyboardPressEnum.PRESS_CONNECT){
            AppDesign.dp_324
        }else{
            AppDesign.dp_100
        }
    }
    val scaleAnimation = remember { Animatable(1f) }
    // Keyed on the pressed flag, so a release during the shrink cancels it and the scale animates
    // back from wherever it stopped.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimation.animateTo(0.9f, animationSpec = tween(durationMillis = 100))
        } else {
            scaleAnimation.animateTo(1f, animationSpec = tween(durationMillis = 100))
        }
    }

    Box(
        modifier = Modifier
            .scale(scaleAnimation.value)
            .width(width)
            .height(height)
            .border(
                if(btn.type == KeyboardPressEnum.PRESS_CONNECT) 0.dp else AppDesign.dp_2,
                color = if (isPressed.value) getThemeColor() else Color(0xFFD2D2D2),
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .background(
                if(btn.type == KeyboardPressEnum.PRESS_CONNECT) getThemeColor() else Color.Transparent,
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .pointerInput(isEnable) {
                if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                    if (isEnable) {
                        // While disabled, no detector runs here, so the connect key ignores
                        // touches entirely.
                        detectTapGestures(
                            onPress = {
                                isPressed.value = true
                                tryAwaitRelease()
                                isPressed.value = false
                            },
                            onTap = { onClick(btn) }
                        )
                    }
                } else {
                    detectTapGestures(
                        onPress = {
                            isPressed.value = true
                            tryAwaitRelease()
                            isPressed.value = false
                        },
                        onTap = { onClick(btn) }
                    )
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Delete shows an icon instead of text and swaps the drawable while pressed.
        if (btn.type == KeyboardPressEnum.PRESS_DELETE) {
            Image(
                painter = painterResource(if (isPressed.value) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons),
                contentDescription = "",
                modifier = Modifier
                    .size(AppDesign.dp_40, AppDesign.dp_30)
            )
        } else if(btn.type == KeyboardPressEnum.PRESS_CONNECT){
            // The connect label dims to 30% alpha when disabled rather than following the press
            // colour.
            Text(
                text = resources.value.getString(R.string.link_host_btn),
                style = TextStyle(
                    color = if(!isEnable) Color.White.copy(alpha = 0.3f) else Color.White,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W500,
                )
            )
        } else {
            Text(
                text = btn.text,
                style = TextStyle(
                    color = if (isPressed.value) getThemeColor() else Color.Black,
                    fontSize = AppDesign.sp_40,
                    fontWeight = FontWeight.W500,
                )
            )
        }

        // Drawn last, so the 30% white wash covers the label as well as the background.
        if(!isEnable){
            Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.3f)))
        }
    }
}
