/*
 * Compose button building blocks for the app. Most variants hand a shape, fill, border and content
 * to the content-taking NormalButton, which layers animateClick, a border and a background on one
 * shared shape. Other pieces are a tap counter that fires a callback after repeated taps, a
 * fixed-size purple button, a pill that takes no clicks, and back buttons that work with the
 * Voyager navigator. The private radius and height values at the bottom are shared by the white
 * and yellow variants.
 */
package com.telletro.kds.ui.widget

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainModel
import com.telletro.kds.ui.style.BoldText
import com.telletro.kds.ui.style.animateClick
import com.telletro.kds.ui.style.ColorLLGray
import com.telletro.kds.ui.style.ColorYellow
import com.telletro.kds.ui.style.size17sp
import com.telletro.kds.ui.style.sizeHint
import com.telletro.kds.ui.style.silenceClick
import com.telletro.kds.ui.style.smallButtonSize
import com.telletro.kds.ui.theme.AppDesign
import kotlinx.coroutines.delay

/**
 * Fills the available width at normalHeight, with a white fill and a 1 dp light border; the caller
 * supplies the content and the click handler.
 */
@Composable
fun WhiteButtonContainer(
    modifier: Modifier, onClickListener: () -> Unit, content: @Composable () -> Unit
) {
    NormalButton(modifier = modifier
        .fillMaxWidth()
        .height(normalHeight),
        color = Color.White,
        shape = RoundedCornerShape(btnRadius),
        stroke = BorderStroke(1.dp, Color(0xFFE3E6EA)),
        onclick = onClickListener,
        content = content
    )
}

/**
 * A white button with a 160 by 56 dp label. The size is appended after the caller's modifier, so a
 * size the caller already set constrains it first.
 */
@Composable
fun WhiteButton(
    modifier: Modifier = Modifier,
    text: String,
    radius: Dp = btnRadius,
    onClickListener: () -> Unit
) {
    NormalButton(
        modifier = modifier.size(160.dp, 56.dp),
        color = Color.White,
        shape = RoundedCornerShape(radius),
        stroke = BorderStroke(1.dp, Color(0xFFE3E6EA)),
        onclick = onClickListener
    ) {
        SecondaryTitleText(text = text)
    }
}

/**
 * The same layout as WhiteButton, but with a ColorYellow fill and the default zero-width
 * transparent stroke.
 */
@Composable
fun YellowButton(
    modifier: Modifier = Modifier,
    text: String,
    radius: Dp = btnRadius,
    onClickListener: () -> Unit
) {
    NormalButton(
        modifier = modifier.size(160.dp, 56.dp),
        color = ColorYellow,
        shape = RoundedCornerShape(radius),
        onclick = onClickListener) {
        SecondaryTitleText(text = text)
    }
}

@Composable
fun MultiClickButton(
    modifier: Modifier = Modifier, threshold: Int = 5, onComplete: () -> Unit
) {
    // Each change to this count restarts the keyed LaunchedEffect below, which cancels the pending
    // reset.
    var clickTimes = remember { mutableIntStateOf(0) }
    var isEnable = remember { mutableStateOf(true) }
    // Resets the click count after a pause; once the threshold was reached the pause is longer.
    LaunchedEffect(clickTimes.intValue) {
        // With threshold 5, each tap within a second restarts a 1 s timer, so the count keeps
        // growing. The fifth tap disables the box, and the effect then waits 5 s before enabling
        // it and zeroing the count. Zeroing relaunches the effect once more with key 0, but that
        // run only writes 0 again.
        val delayDuration = if (clickTimes.intValue >= threshold) {
            5_000L
        } else {
            1000L
        }
        delay(timeMillis = delayDuration)
        isEnable.value = true
        clickTimes.intValue = 0
    }
    val interactionSource = remember { MutableInteractionSource() }
    // With indication set to null there is no ripple. While isEnable is false, taps are ignored,
    // so the count stays at the threshold until the reset.
    Box(modifier = modifier.clickable(interactionSource, indication = null, enabled = isEnable.value) {
        clickTimes.intValue += 1
        // Equality rather than >= is enough here, because the box is disabled on the same tap, so
        // onComplete fires once per cycle.
        if (clickTimes.intValue == threshold) {
            isEnable.value = false
            onComplete()
        }
    })
}

/**
 * A fixed 480 by 80 purple box. When enabled, animateClick is placed before the size and fill.
 * When disabled, there is no click handler and both the fill and the text drop to 70% alpha.
 */
@Composable
fun NormalButton(
    modifier: Modifier = Modifier, enabled: Boolean, onclick: () -> Unit
) {

    val mainModel = LocalMainModel.current
    // A delegated state read, so the label recomposes whenever the main model swaps its resources.
    val resources by mainModel.resources
    val btnTextColor =
        if (enabled) Color.White else Color.White.copy(alpha = 0.7f)
    Box(
        modifier = if (enabled) {
            modifier
                .animateClick(shape = RoundedCornerShape(AppDesign.dp_20)) {
                    onclick()
                }
                .width(AppDesign.dp_480)
                .height(AppDesign.dp_80)
                .background(color = Color(0xFF890DCA), shape = RoundedCornerShape(AppDesign.dp_20))
        } else {
            modifier
                .width(AppDesign.dp_480)
                .height(AppDesign.dp_80)
                .background(
                    color = Color(0xFF890DCA).copy(alpha = 0.7f),
                    shape = RoundedCornerShape(AppDesign.dp_20)
                )
        },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = resources.getString(R.string.link_host_btn), color = btnTextColor, fontSize = AppDesign.sp_28
        )
    }
}

/**
 * The same shape is used for the click effect, the border and the background, so all three share
 * the same rounded outline. The order is click, then border, then fill.
 */
@Composable
fun NormalButton(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    shape: Shape = RoundedCornerShape(1.dp),
    stroke: BorderStroke = BorderStroke(0.dp, Color.Transparent),
    onclick: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(modifier = modifier
        .animateClick(shape, onclick)
        .border(stroke, shape)
        .background(color, shape)
    ) {
        // The inner Box centers the caller's content without imposing any size of its own.
        Box(modifier = Modifier.align(Alignment.Center)) { content() }
    }
}

/**
 * A pill with no click handler. RoundedCornerShape(50) means 50 percent corners, which gives fully
 * rounded ends at any width.
 */
@Composable
fun DisableButton(modifier: Modifier = Modifier, text: String) {
    Box(
        modifier = modifier
            .height(smallButtonSize)
            .background(color = Color(0xFFF3F3F4), shape = RoundedCornerShape(50))
            .padding(horizontal = 10.dp)
    ) {
        BoldText(
            modifier = Modifier.align(Alignment.Center),
            text = text,
            fontSize = sizeHint
        )
    }
}

/**
 * Runs the caller's onClick first and then pops the current screen. The default onClick does
 * nothing.
 */
@Composable
fun BackButton(modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    val navigator = LocalNavigator.current
    Row(modifier = modifier
        .height(18.dp)
        .silenceClick {
            onClick()
            // When no navigator is provided in the composition, the safe call skips the pop and
            // only onClick runs.
            navigator?.pop()
        }, verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = R.drawable.v_ic_back),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            contentScale = ContentScale.Inside
        )
        BoldText(
            text = stringResource(id = R.string.back_text),
            fontSize = size17sp,
            modifier = Modifier.padding(start = 5.dp)
        )
    }
}

/**
 * Unlike BackButton, this button does not pop anything itself. It passes the current navigator,
 * which may be null, to the callback and leaves navigation to the caller.
 */
@Composable
fun RoundBackButton(
    modifier: Modifier = Modifier, text: String = "", onclick: (nav: Navigator?) -> Unit
) {
    val navigator = LocalNavigator.current
    NormalButton(
        modifier = modifier.size(56.dp),
        color = Color.White,
        shape = RoundedCornerShape(18.dp),
        stroke = BorderStroke(1.dp, color = ColorLLGray),
        onclick = { onclick(navigator) }
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.arrow_left),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            // TextUtils.isEmpty is true for the default empty string, so with no text only the
            // arrow is drawn.
            if (!TextUtils.isEmpty(text)) BoldText(text = text, fontSize = size17sp)
        }
    }
}

/**
 * The default corner radius for WhiteButton, YellowButton and WhiteButtonContainer.
 */
private val btnRadius = 16.dp
private val normalHeight = 56.dp
