/*
 * Provides click helpers for Compose UI: modifiers that remove or replace the press ripple,
 * wrappers that drop repeated clicks, a minimal button and a demo screen. Each modifier builds its
 * own remembered MutableInteractionSource inside composed, so every element it is applied to
 * tracks its own press state. The throttle wrappers keep the last accepted click time in
 * remembered state, so it survives recomposition, and they compare each new click against it.
 */
package com.telletro.kds.ui.style

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.telletro.kds.util.log.LocalLog

private const val TAG = "LocalButtonStyle"


/**
 * 点击测试
 */
@Composable
fun ClickTest() {
    Box(Modifier.fillMaxSize()
        .background(Color.White)) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Builds five rows. Each row remembers its own interaction source, so pressing one row
            // does not show pressed feedback on the others.
            repeat(5) {
                val source = remember { MutableInteractionSource() }
                val indication = LocalIndication.current
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .onFocusChanged{}
                        .height(60.dp)
                        .background(Color.LightGray)
                        .clickable(
                            interactionSource = source,
                            indication = indication,
                            onClick = { LocalLog.d(TAG, "ClickTest: $it") }),
                    contentAlignment = Alignment.Center
                ) {
                    Text("item$it")
                }
            }
        }
    }
}

//对于不需要按钮点击反馈的情况，可以用这俩快速抹去点击涟漪
@SuppressLint("ComposeModifierComposed")
fun Modifier.silenceClick(onClick: () -> Unit): Modifier {
    // composed lets remember run once per element that uses this modifier. With indication set to
    // null, the click still fires but no ripple is drawn.
    return composed {
        val source = remember { MutableInteractionSource() }
        clickable(
            interactionSource = source,
            indication = null,
            onClick = onClick
        )
    }
}

@SuppressLint("ComposeModifierComposed")
@Composable
fun Modifier.animateClick(shape : Shape = RectangleShape, onclick: () -> Unit): Modifier {
    return composed {
        val source = remember { MutableInteractionSource() }
        //按钮按压状态
        val isPressed = source.collectIsPressedAsState().value//按钮被按下
        //动画状态
        val elevation = animateDpAsState(if (isPressed) 6.dp else 0.5.dp, label = "elevation")
        val alpha = animateFloatAsState(if (isPressed) 0.9f else 1f, label = "alpha")//按下时降低透明度
        // The graphics layer comes before clickable, so the shadow, the shape and the alpha apply
        // to the whole clickable area and to its content. The shape sets the outline that the
        // shadow follows.
        graphicsLayer {
            this.shape = shape
            shadowElevation = elevation.value.toPx()
            this.alpha = alpha.value
        }
                .clickable(
                    interactionSource = source,
                    indication = null,
                    onClick = onclick//点击事件寄去后面了
                )
    }
}
/**
 * 单点事件，防止多次触发
 * @params minInterval 两次点击的最小时间间隔
 * @onClick 回调
 */
@Composable
fun <T> singleClickWidthParams(minInterval: Long = 1000L, onClick: (T) -> Unit): (T) -> Unit {
    // The stored time starts at 0, so the first click always passes, because the current epoch
    // time is far above minInterval.
    val lastClickTime = remember { mutableLongStateOf(0L) }
    return {
        System.currentTimeMillis().apply {
            //更新参数
            if(this - lastClickTime.longValue >= minInterval) {
                onClick(it)
                lastClickTime.longValue = this
            }
        }
    }
}


@Composable
fun singleClick(minInterval: Long = 1000L, onClick: () -> Unit): () -> Unit {
    // Same throttle as singleClickWidthParams, but for callbacks that take no argument. Each call
    // site keeps its own stored time.
    val lastClickTime = remember { mutableLongStateOf(0L) }
    return {
        System.currentTimeMillis().apply {
            //更新参数
            if(this - lastClickTime.longValue >= minInterval) {
                onClick()
                lastClickTime.longValue = this
            }
        }
    }
}

/**
 * 最简单的按钮
 */
@Composable
fun SimpleButton(
    modifier: Modifier = Modifier.size(120.dp,40.dp),
    text: String,
    onclick: () -> Unit,
){
    // Passing any modifier replaces the default 120x40 size, so callers who want that size must
    // set it themselves.
    Button(
        onClick = onclick,
        modifier = modifier,
    ) {
        Text(text = text)
    }
}
