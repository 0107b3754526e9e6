package com.telletro.kds.ui.page.process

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.themeColor
import com.telletro.kds.ui.theme.AppDesign

@Composable
fun CutVegetablesButton(isEnable: Boolean = true,btn: KeyboardPressBean, onClick: (KeyboardPressBean) -> Unit) {
    val mainViewModel = LocalMainViewModel.current
    val resource by mainViewModel.resources
    val isPressed = remember { mutableStateOf(false) }
    // Computed once for this composition slot; a later btn of another type keeps the first size.
    // The zero key is wider, the connect key taller.
    val boxWidth = remember {
        if (btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO) AppDesign.dp_372 else AppDesign.dp_180
    }
    val boxHeight = remember {
        if (btn.type == KeyboardPressEnum.PRESS_CONNECT) AppDesign.dp_324 else AppDesign.dp_100
    }
    val scaleAnimator = remember { Animatable(1f)  }
    // Each change of isPressed restarts the effect and cancels the running animation, so a quick
    // release shrinks back from the current scale.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimator?.animateTo(0.9f, animationSpec = tween(durationMillis = 100))
        } else {
            scaleAnimator?.animateTo(1f, animationSpec = tween(durationMillis = 100))
        }
    }
    // The connect key has a zero-width border and a theme-colored fill; other keys get a border
    // that takes the theme color while pressed.
    Box(
        modifier = Modifier
            .scale(scaleAnimator?.value!!)
            .width(boxWidth)
            .height(boxHeight)
            .border(
                width = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) 0.dp else AppDesign.dp_2,
                color = if (isPressed.value) themeColor else
                    Color(0xffd2d2d2),
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .background(
                color = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) themeColor else Color.Transparent,
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .pointerInput(isEnable , remember(isEnable,btn,onClick) {
                // The handler is remembered on isEnable, btn and onClick, and pointerInput
                // restarts on isEnable, so gesture detection is rebuilt with the current values
                // instead of the ones first captured.
                PointerInputEventHandler pointerInputEvent@ {
                    if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                        // A disabled connect key returns before detecting gestures, so it ignores
                        // presses entirely; other keys stay tappable while disabled and only show
                        // the overlay.
                        if (!isEnable) return@pointerInputEvent
                            // tryAwaitRelease returns on release or cancellation, so isPressed is
                            // always reset; onTap fires only for a completed tap.
                            detectTapGestures(onPress = {
                        isPressed.value = true
                        tryAwaitRelease()
                        isPressed.value = false

                    }, onTap = {
                        onClick(btn);
                    })
                    }
                   else{
                        detectTapGestures(
                            onPress = {
                                isPressed.value = true
                                tryAwaitRelease()
                                isPressed.value = false

                            },
                            onTap = {
                                onClick(btn)
                            },
                        )
                    }
                }
            }),
        contentAlignment = Alignment.Center
    ) {
        if (btn.type == KeyboardPressEnum.PRESS_DELETE) {
            Image(
                painter = painterResource(
                    id = if (isPressed.value) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons),
                contentDescription = "",
                modifier = Modifier
                    .width(AppDesign.dp_40)
                    .height(AppDesign.dp_30)
            )
        } else {
            if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                Text(
                    text = resource.getString(R.string.link_host_btn),
                    style = TextStyle(
                        color = if (!isEnable) Color.White.copy(alpha = 0.3f) else Color.White,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.W500
                    )
                )
            } else {
                Text(
                    text = btn.text,
                    style = TextStyle(
                        color = if (isPressed.value) themeColor else Color.Black,
                        fontSize = AppDesign.sp_40,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        // Drawn last so the translucent mask covers the key content.
        if (!isEnable) { // 遮罩
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White.copy(alpha = 0.3f))
            )
        }
    }

}
