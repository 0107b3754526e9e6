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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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

@Composable
fun PinKeyButton(
    isEnable: Boolean = true,
    btn: KeyboardPressBean,
    onClick: (KeyboardPressBean) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    //<editor-fold desc="定义局部变量">
    val mainViewModel = LocalMainViewModel.current
    // Read through state delegation so the connect label recomposes when resources changes.
    val resources by mainViewModel.resources
    var isPressed by remember { mutableStateOf(false) }
    //</editor-fold>

    //<editor-fold desc="定义自定义UI参数">
    val w = remember { if (btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO) AppDesign.dp_372 else AppDesign.dp_180 }
    // Size is remembered without a key, so btn.type fixes it at first composition and it won't
    // follow a later type change for this slot.
    val h = remember { if (btn.type == KeyboardPressEnum.PRESS_CONNECT) AppDesign.dp_324 else AppDesign.dp_100 }
    // Starts at full size. Scale is the first modifier, so the border and background shrink with
    // the key while the laid-out size stays the same.
    val animate = remember { Animatable(1f) }
    //</editor-fold>

    //<editor-fold desc="定义LaunchedEffect">
    LaunchedEffect(isPressed) {
        // Keyed on isPressed, so a quick release cancels the shrink midway and animates back to 1
        // from wherever it stopped. Each direction takes 100 ms.
        if (isPressed) {
            animate.animateTo(
                targetValue = 0.9f,
                animationSpec = tween(
                    durationMillis = 100,
                )
            )
        } else {
            animate.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 100,
                )
            )
        }
    }
    //</editor-fold>

    //<editor-fold desc="定义修饰列表">
    // 定义UI基础样式
    val modifier = Modifier
        .scale(animate.value)
        .width(w)
        .height(h)
        .border(
            width = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) 0.dp else AppDesign.dp_2,
            color = if (isPressed) getThemeColor() else Color(0xFFD2D2D2),
            shape = RoundedCornerShape(AppDesign.dp_20)
        )
        .background(
            color = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) getThemeColor() else Color.Transparent,
            shape = RoundedCornerShape(AppDesign.dp_20)
        )
    // 定义手势
    val gesture = Modifier.pointerInput(isEnable) {
        // Only the connect key honours isEnable here. When it is disabled, no detector is
        // installed, so it ignores taps. Other keys keep handling taps, and the overlay below only
        // dims them. Keying pointerInput on isEnable restarts this block whenever the flag flips.
        if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
            if (isEnable) {
                // isPressed is cleared whether tryAwaitRelease ends by release or by cancellation,
                // so the key never stays shrunk at 0.9. onTap fires only on a completed tap.
                detectTapGestures(
                    onPress = { _ ->
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = {
                        onClick(btn)
                    }
                )
            }
        } else {
            detectTapGestures(
                onPress = { _ ->
                    isPressed = true
                    tryAwaitRelease()
                    isPressed = false
                },
                onTap = {
                    onClick(btn)
                }
            )
        }
    }
    //</editor-fold>

    //<editor-fold desc="定义自定义UI">
    Box(
        modifier = modifier.then(gesture),
        contentAlignment = Alignment.Center
    ) {
        when (btn.type) {
            KeyboardPressEnum.PRESS_DELETE -> {
                Image(
                    painter = painterResource(
                        if (isPressed) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons,
                    ),
                    modifier = Modifier
                        .width(AppDesign.dp_40)
                        .height(AppDesign.dp_30),
                    contentDescription = ""
                )
            }

            KeyboardPressEnum.PRESS_CONNECT -> {
                Text(
                    text = resources.getString(R.string.link_host_btn),
                    style = TextStyle(
                        color = if (isEnable) Color.White else Color.White.copy(alpha = 0.3f),
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.W500
                    )
                )
            }

            else -> {
                Text(
                    text = btn.text,
                    style = TextStyle(
                        color = if (isPressed) getThemeColor() else Color.Black,
                        fontSize = AppDesign.sp_40,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        // Drawn after the content, so it tints the whole key with 30% white. It does not consume
        // touches.
        if (!isEnable) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = Color.White.copy(alpha = 0.3f)
                    )
            )
        }
    }
    //</editor-fold>

}
