/*
 * Renders a PIN entry screen: a row of dots shows which positions are filled, a numeric keypad
 * feeds digits into PinCodeViewModel, and a privacy link and a large multi-click area lead to
 * other screens. Each digit press goes through pinCodeVerification, which hands the digit to the
 * view model and reacts to the result code it reports by posting a UI event and, on success,
 * navigating. The model's shouldShake flow drives a keyframe bounce on the dots and paints them
 * red. After the bounce ends the page calls onShakeAnimationComplete, and keypad presses are
 * ignored until shouldShake is false again.
 */
package com.telletro.kds.ui.page.pincode

import android.content.res.Resources
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telletro.kds.R
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.control.viewmodel.PinCodeViewModel
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.BaseUIState
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.ThemeColor
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.MultiClickButton
import com.telletro.kds.ui.widget.PinNumberKeyboard
import kotlinx.coroutines.launch

/**
 * Wraps the body in a white Scaffold and passes the scaffold's insets on as padding; the model
 * defaults to the instance returned by viewModel().
 */
@Composable
fun PinCodePage(
    navigate: () -> Unit,
    navigatePrivacy: () -> Unit,
    navigateToConnectHost: () -> Unit,
    model: PinCodeViewModel = viewModel()
) {
    Scaffold(
        containerColor = Color.White
    ) { paddingValue ->
        PinCodeBody(Modifier.padding(paddingValue), model, navigate, navigatePrivacy, navigateToConnectHost)
    }
}

@Composable
fun PinCodeBody(
    modifier: Modifier,
    model: PinCodeViewModel,
    navigate: () -> Unit,
    navigatePrivacy: () -> Unit,
    navigateToConnectHost: () -> Unit,
) {
    val mainViewModel = LocalMainViewModel.current
    // Every string on this page is read from the main view model's resources state, not from
    // LocalContext.
    val resources = mainViewModel.resources.value
    val shouldShake by model.shouldShake.collectAsState()

    // Vertical offsets in dp for the first and last dot; remember keeps them across recompositions
    // so a running animation is not reset.
    val leftOffset = remember { Animatable(0f) }
    val rightOffset = remember { Animatable(0f) }

    // Keyed on shouldShake, so the effect restarts whenever the flag flips, and a restart cancels
    // a shake still in progress.
    LaunchedEffect(shouldShake) {
        if (shouldShake) {
            // The left animation runs as a sibling coroutine in parallel with the right one; only
            // the right job is awaited, which is enough because both specs last 600 ms.
            launch {
                leftOffset.animateTo(
                    targetValue = 0f,
                    animationSpec = keyframes {
                        durationMillis = 600
                        -10f at 100
                        8f at 200
                        -5f at 300
                        3f at 400
                        0f at 600
                    }
                )
            }

            val rightHander = launch {
                rightOffset.animateTo(
                    targetValue = 0f,
                    animationSpec = keyframes {
                        durationMillis = 600
                        10f at 100
                        -8f at 200
                        5f at 300
                        -3f at 400
                        0f at 600
                    }
                )
            }
            // Reporting completion only after the animation ends keeps the red state visible for
            // the full 600 ms.
            rightHander.join()
            model.onShakeAnimationComplete()
        } else {
            // Snapping both values to zero keeps a cancelled shake from leaving the dots
            // displaced.
            leftOffset.snapTo(0f)
            rightOffset.snapTo(0f)
        }
    }

    // Runs on first composition and again each time the model's pinCodeLength changes, passing an
    // empty digit instead of a key press through the same verification path.
    LaunchedEffect(model.pinCodeLength.intValue) {
        pinCodeVerification(model, navigate, resources, "")
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .widthIn(max = AppDesign.dp_670)
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = resources.getString(R.string.app_title_name),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_50,
                    fontWeight = FontWeight.W700
                )
            )

            Spacer(Modifier.height(AppDesign.dp_60))

            Text(
                text = resources.getString(R.string.pin_code_hint),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_32,
                    fontWeight = FontWeight.W400
                )
            )

            Row(
                modifier = Modifier.padding(vertical = AppDesign.dp_50),
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_40),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One dot per entry in the model's list. With one entry, index 0 matches first and
                // takes the left offset.
                model.pinCodePasswordList.forEachIndexed { index, value ->
                    // 计算当前索引对应的偏移量
                    val offset = when (index) {
                        0 -> leftOffset.value
                        // The last dot follows the right offset; every dot between uses the
                        // average. Because the two keyframe sets are mirror images, that average
                        // stays 0: at 100 ms it is (-10 + 10) / 2 and at 200 ms (8 + -8) / 2, so
                        // only the outer dots move.
                        model.pinCodePasswordList.size - 1 -> rightOffset.value
                        else -> {
                            // 中间密码球，计算平均值使其垂直
                            (leftOffset.value + rightOffset.value) / 2f
                        }
                    }

                    // Filled dots drop the grey ring; empty ones show a 2 dp border.
                    val borderWidth = if (value.isInput) 0.dp else AppDesign.dp_2

                    // shouldShake is tested first, so every dot, filled or not, turns red while
                    // the shake runs.
                    val color = when {
                        shouldShake -> Color(0xFFFF4A4A)
                        value.isInput -> ThemeColor
                        else -> Color.Transparent
                    }

                    // A 99 dp corner radius on a 20 dp box draws a full circle, and the offset
                    // moves it only along y.
                    Box(
                        modifier = Modifier
                            .size(AppDesign.dp_20)
                            .offset(y = offset.dp)
                            .border(
                                width = borderWidth,
                                color = Color(0xFFD2D2D2),
                                shape = RoundedCornerShape(99.dp)
                            )
                            .background(
                                color = color,
                                shape = RoundedCornerShape(99.dp)
                            )
                    )
                }
            }

            // Number and zero keys are verified with the key's text; delete goes straight to the
            // model; any other key type is dropped.
            PinNumberKeyboard { body ->
                if (shouldShake) return@PinNumberKeyboard

                when (body.type) {
                    KeyboardPressEnum.PRESS_NUMBER, KeyboardPressEnum.PRESS_NUMBER_ZERO, ->
                        pinCodeVerification(model, navigate, resources, body.text)

                    KeyboardPressEnum.PRESS_DELETE -> model.pinCodeDelete()
                    else -> {}
                }
            }
        }

        // Keeps the last text layout so a tap position can be mapped to a character offset; it is
        // null until the first layout, and taps before then are ignored.
        var layoutResult by remember {
            mutableStateOf<TextLayoutResult?>(null)
        }

        val text = buildAnnotatedString {
            withStyle(
                style = SpanStyle(color = Color(0xFF666666), fontWeight = FontWeight.W400)
            ) {
                append(resources.getString(R.string.privacy_text))
            }

            append(" ")

            // Only the policy words carry the PRIVACY annotation, so taps on the lead-in text or
            // the space find no annotation and do nothing.
            pushStringAnnotation(tag = "PRIVACY", annotation = "privacy")
            withStyle(
                style = SpanStyle(
                    color = Color.Black,
                    fontWeight = FontWeight.W400, textDecoration = TextDecoration.Underline
                )
            ) {
                append(resources.getString(R.string.privacy_policy_text))
            }
            pop()
        }
        Text(
            text,
            modifier = Modifier
                .padding(bottom = AppDesign.dp_30)
                .pointerInput(Unit) {
                    // The lookup uses a zero-width range at the tapped offset, so it returns an
                    // annotation only when the tap falls inside the underlined span.
                    detectTapGestures { pos ->
                        val offset = layoutResult?.getOffsetForPosition(pos) ?: return@detectTapGestures
                        text.getStringAnnotations("PRIVACY", offset, offset).firstOrNull() ?: return@detectTapGestures
                        navigatePrivacy()
                    }
                }
                .align(Alignment.BottomCenter),
            fontSize = AppDesign.sp_22,
            onTextLayout = {
                layoutResult = it
            }
        )

        // With no alignment modifier this 400 dp button sits at the Box's top-start corner, drawn
        // above the column; its callback opens the connect-host screen.
        MultiClickButton(
            Modifier.size(400.dp),
        ) {
            navigateToConnectHost()
        }
    }
}

/**
 * Passes one digit to the model and maps the code it reports. Code 0 posts Success, turns off
 * voice notifications in the account settings and navigates. Code 2 posts the wrong-PIN message,
 * and any other code posts the connection-error message.
 */
private fun pinCodeVerification(
    model: PinCodeViewModel,
    navigate: () -> Unit,
    resources: Resources,
    digit: String
) {
    model.pinCodeVerification(digit) { code ->
        // 0: verified, 2: wrong pin, anything else: connection failure
        when (code) {
            0 -> {
                postEvent(BaseUIState.Success)
                kit().account().settings.setVoiceNotification(false)
                navigate()
            }

            2 ->
                postEvent(BaseUIState.Failed(resources.getString(R.string.pin_code_error_hint)))

            else -> {
                postEvent(BaseUIState.Failed(resources.getString(R.string.pin_code_connect_error_hint)))
            }
        }
    }
}
