/*
 * Chooses the connect screen from the main model's link state and, while disconnected, lets the
 * user build a host IP address with an on-screen TV number keypad and then connect to it. The
 * address field is display-only, so every edit arrives through TvNumberKeyboard's callback, which
 * UnlinkPage turns into changes to its remembered ipText. A connect press re-checks the text with
 * IpUtil.isIp and, through ConnectPage's callback, ends in mainModel.doConnect(ip, false).
 * TvKeyButton draws each key, briefly shrinks it on click, and keeps the connect key unclickable
 * and unfocusable until the input is a valid IP. A tappable privacy line at the bottom routes to
 * the privacy page.
 */
package com.telletro.kds.ui.page.connect

import android.content.res.Resources
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.ui.base.route.RouteModel
import com.telletro.kds.ui.state.LinkState
import com.telletro.kds.ui.state.LocalMainModel
import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.Color666
import com.telletro.kds.ui.style.ColorErrorRed
import com.telletro.kds.ui.theme.AppDesign.dp_0
import com.telletro.kds.ui.theme.AppDesign.dp_10
import com.telletro.kds.ui.theme.AppDesign.dp_100
import com.telletro.kds.ui.theme.AppDesign.dp_12
import com.telletro.kds.ui.theme.AppDesign.dp_180
import com.telletro.kds.ui.theme.AppDesign.dp_2
import com.telletro.kds.ui.theme.AppDesign.dp_20
import com.telletro.kds.ui.theme.AppDesign.dp_30
import com.telletro.kds.ui.theme.AppDesign.dp_324
import com.telletro.kds.ui.theme.AppDesign.dp_372
import com.telletro.kds.ui.theme.AppDesign.dp_40
import com.telletro.kds.ui.theme.AppDesign.dp_798
import com.telletro.kds.ui.theme.AppDesign.dp_98
import com.telletro.kds.ui.theme.AppDesign.sp_22
import com.telletro.kds.ui.theme.AppDesign.sp_24
import com.telletro.kds.ui.theme.AppDesign.sp_28
import com.telletro.kds.ui.theme.AppDesign.sp_36
import com.telletro.kds.ui.theme.AppDesign.sp_40
import com.telletro.kds.ui.widget.ErrorText
import com.telletro.kds.ui.widget.TitleText
import com.telletro.kds.util.IpUtil
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ConnectPage() {
    val mainModel = LocalMainModel.current
    // collectAsState makes this composable recompose on every new link state, so the page switches
    // as soon as the model's state flow changes.
    val linkState by mainModel.linkState.collectAsState()
    // Rebinding linkState to a local val lets each branch smart-cast it to its subtype, which the
    // delegated property alone does not allow.
    when (val linkState = linkState) {
        is LinkState.Connecting, is LinkState.Connected -> {
            // Connecting and Connected share the Reconnect screen: their ip is wrapped in a new
            // LinkState.Reconnect with the flag set to true.
            ReconnectPage(LinkState.Reconnect(linkState.ip, true))
        }

        is LinkState.Disconnect -> {
            // Only the Disconnect state gets the keypad page; its callback logs the chosen address
            // and starts a connect with false as the second argument.
            UnlinkPage(linkState) {
                LocalLog.d("ConnectPage", "do Connect ip=$it")
                mainModel.doConnect(it, false)
            }
        }

        is LinkState.Reconnect -> {
            ReconnectPage(linkState)
        }
    }

}

@Composable
private fun UnlinkPage(
    linkState: LinkState.Disconnect,
    doConnect: (String) -> Unit
) {
    val mainModel = LocalMainModel.current
    // resources is a State, so reading resources.value during composition makes these string
    // lookups rerun when it changes.
    val resources = mainModel.resources
    Box(
        modifier = Modifier.fillMaxSize().background(color = Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // Keyed on linkState, so each new Disconnect value resets the text to that state's ip.
        // Recompositions with the same state keep whatever was typed.
        val ipText = remember(linkState) {
            mutableStateOf(linkState.ip)
        }
        val keyboardController = LocalSoftwareKeyboardController.current
        Column(
            modifier = Modifier.widthIn(max = dp_798).align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(dp_10)) {
                TitleText(text = resources.value.getString(R.string.link_host), size = sp_36)
                NormalText(text = resources.value.getString(R.string.link_host_tips), color = Color666, maxLines = 2, fontSize = sp_24)
            }
            Spacer(modifier = Modifier.height(dp_30))
            Box(
                Modifier.fillMaxWidth().height(dp_98).background(
                    color = Color(0xFFF5F7FB),
                    shape = RoundedCornerShape(dp_10)
                ),
                contentAlignment = Alignment.TopStart
            ) {
                val textFieldColor = TextFieldDefaults.colors(
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent
                )
                // With enabled = false the field cannot take focus or typing; it only renders
                // ipText. The decoration box shows the inputHint placeholder while the value is
                // empty.
                BasicTextField(
                    modifier = Modifier.fillMaxSize(),
                    enabled = false,
                    value = ipText.value,
                    onValueChange = { },
                    textStyle = TextStyle(color = Color.Black, fontSize = sp_36, fontWeight = FontWeight.W500),
                    cursorBrush = SolidColor(textFieldColor.cursorColor),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Go
                    ),
                    keyboardActions = KeyboardActions(onGo = {
                        if (IpUtil.isIp(ipText.value)) {
                            keyboardController?.hide()
                            doConnect(ipText.value)
                        }
                    }),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        TextFieldDefaults.DecorationBox(
                            value = ipText.value,
                            innerTextField = innerTextField,
                            enabled = false,
                            contentPadding = TextFieldDefaults.contentPaddingWithLabel(dp_20, dp_20, dp_0, dp_0),
                            singleLine = true,
                            placeholder = { inputHint(resources) },
                            interactionSource = MutableInteractionSource(),
                            isError = false,
                            visualTransformation = VisualTransformation.None,
                            shape = RoundedCornerShape(dp_0),
                            colors = textFieldColor
                        )
                    }
                )
            }
            // The error line is always laid out and only its colour changes, so the keypad below
            // never shifts. It turns red only for non-empty text that IpUtil.isIp rejects; an
            // empty field shows nothing.
            ErrorText(
                Modifier.align(Alignment.Start),
                resources.value.getString(R.string.link_input_error_tips),
                if (ipText.value.isNotEmpty() && !IpUtil.isIp(ipText.value)) ColorErrorRed else Color.Transparent
            )
            Spacer(modifier = Modifier.height(dp_40))
            // hasInput and validIp are recomputed on every recomposition. They are passed down so
            // the connect key can enable itself, restyle and become focusable.
            TvNumberKeyboard(
                hasInput = ipText.value.isNotEmpty(),
                validIp = IpUtil.isIp(ipText.value)
            ) {
                // The connect press checks validity again before calling doConnect, so a press
                // that slips through with invalid text does nothing.
                if (it.type == KeyboardPressEnum.PRESS_CONNECT) {
                    if (ipText.value.isNotEmpty() && IpUtil.isIp(ipText.value)) {
                        doConnect(ipText.value)
                    }
                } else {
                    ipText.value = when (it.type) {
                        KeyboardPressEnum.PRESS_DELETE -> {
                            if (ipText.value.isNotEmpty()) {
                                ipText.value.substring(0, ipText.value.length - 1)
                            } else {
                                ""
                            }
                        }

                        else -> {
                            ipText.value + it.text
                        }
                    }
                }
            }
        }
        // The plain grey prefix and a space come first. The underlined link text is then wrapped
        // in a "PAGE" annotation whose value is "privacy", and pop() closes it so only the link
        // characters carry the tag.
        val privacyText = buildAnnotatedString {
            withStyle(SpanStyle(color = Color(0xFF666666), fontWeight = FontWeight.W400)) {
                append(resources.value.getString(R.string.privacy_text))
            }
            append(" ")
            pushStringAnnotation("PAGE", "privacy")
            withStyle(
                SpanStyle(
                    color = Color(0xFF000000),
                    fontWeight = FontWeight.W400,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(resources.value.getString(R.string.privacy_policy_text))
            }
            pop()
        }
        // Holds the latest layout reported by onTextLayout. The tap handler needs it to map a
        // touch position to a character offset.
        val privacyLayout = remember { mutableStateOf<TextLayoutResult?>(null) }

        Text(
            modifier = Modifier.padding(bottom = dp_30).pointerInput(Unit) {
                // A tap before the first layout is ignored. Otherwise the touched character offset
                // is checked for a "PAGE" annotation, and any hit opens the privacy route. Taps on
                // the prefix find no annotation and do nothing.
                detectTapGestures(
                    onTap = { offset ->
                        val position = privacyLayout.value?.getOffsetForPosition(offset) ?: return@detectTapGestures
                        val equalsList = privacyText.getStringAnnotations("PAGE", position, position)
                            .firstOrNull()
                        if (equalsList != null) {
                            RouteModel.privacy()
                        }
                    }
                )
            }.align(Alignment.BottomCenter),
            fontSize = sp_22,
            text = privacyText,
            onTextLayout = { privacyLayout.value = it }
        )
    }
}

// Placeholder of the IP field while nothing is typed.
@Composable
private fun inputHint(resources: State<Resources>) {
    Text(
        text = resources.value.getString(R.string.link_host_input),
        style = TextStyle(color = Color666, fontSize = sp_28, fontWeight = FontWeight.W500)
    )
}

/**
 * Lays out a 3×3 digit grid, then a row with the wide zero key and the dot key, beside a right
 * column holding delete and the tall connect key. Each key bean is remembered, so the same
 * instances reach onKeyPressed across recompositions.
 */
@Composable
fun TvNumberKeyboard(
    hasInput: Boolean,
    validIp: Boolean,
    onKeyPressed: (KeyboardPressBean) -> Unit
) {
    val key1 = remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) }
    val key2 = remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) }
    val key3 = remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) }
    // The "-1" text is never appended, because UnlinkPage handles PRESS_DELETE before it reaches
    // the append branch.
    val keyDel = remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    val key4 = remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) }
    val key5 = remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) }
    val key6 = remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) }
    val key7 = remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) }
    val key8 = remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) }
    val key9 = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) }
    // PRESS_NUMBER_ZERO only changes the key's width in TvKeyButton. UnlinkPage treats it like any
    // other non-delete key and appends "0".
    val key0 = remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) }
    val keyDot = remember { KeyboardPressBean(".", KeyboardPressEnum.PRESS_NUMBER) }
    // The "9" text is never used as input or as a label. UnlinkPage handles PRESS_CONNECT first,
    // and TvKeyButton shows a string resource for this key.
    val keyConnect = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_CONNECT) }
    LaunchedEffect(Unit) {
    }
    Row(verticalAlignment = Alignment.Top) {
        Column(verticalArrangement = Arrangement.spacedBy(dp_12)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvKeyButton(btn = key1, onClick = onKeyPressed)
                TvKeyButton(btn = key2, onClick = onKeyPressed)
                TvKeyButton(btn = key3, onClick = onKeyPressed)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvKeyButton(btn = key4, onClick = onKeyPressed)
                TvKeyButton(btn = key5, onClick = onKeyPressed)
                TvKeyButton(btn = key6, onClick = onKeyPressed)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvKeyButton(btn = key7, onClick = onKeyPressed)
                TvKeyButton(btn = key8, onClick = onKeyPressed)
                TvKeyButton(btn = key9, onClick = onKeyPressed)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvKeyButton(btn = key0, onClick = onKeyPressed)
                TvKeyButton(btn = keyDot, onClick = onKeyPressed)
            }
        }
        Column(
            modifier = Modifier.padding(start = dp_12),
            verticalArrangement = Arrangement.spacedBy(dp_10)
        ) {
            TvKeyButton(btn = keyDel, onClick = onKeyPressed)
            // Only the connect key receives hasInput and validIp. The other keys keep the false
            // defaults, which TvKeyButton reads only for PRESS_CONNECT.
            TvKeyButton(hasInput, validIp, keyConnect, onKeyPressed)
        }
    }
}

/**
 * Renders one key, whose size, colours, clickability and focusability are chosen from btn.type,
 * with a short shrink animation on each click.
 */
@Composable
fun TvKeyButton(
    hasInput: Boolean = false,
    validIp: Boolean = false,
    btn: KeyboardPressBean, onClick: (KeyboardPressBean) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    val mainModel = LocalMainModel.current
    val resources = mainModel.resources
    // The same interaction source is given to clickable and focusable, so isFocused follows D-pad
    // focus and drives every focus-based colour and icon below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed = remember { mutableStateOf(false) }

    // Width and height are computed once when the key enters composition and are not recomputed if
    // a different btn is later passed at the same position.
    val btnWidth = remember {
        if (btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO) {
            dp_372
        } else {
            dp_180
        }
    }
    val btnHeight = remember {
        if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
            dp_324
        } else {
            dp_100
        }
    }
    val scaleAnimation = remember { Animatable(initialValue = 1f) }

    // Keyed on isPressed, so each change cancels the running animation and starts a new one. A
    // click sets true and the key shrinks to 0.9 over 100 ms; 100 ms later it is reset to false
    // and grows back to 1 over another 100 ms.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimation.animateTo(0.9f, animationSpec = tween(durationMillis = 100))
        } else {
            scaleAnimation.animateTo(1f, animationSpec = tween(durationMillis = 100))
        }
    }

    // scale comes first in the chain, so the border, background and content are all drawn shrunk
    // together during the press animation.
    Box(
        modifier = Modifier
            .scale(scaleAnimation.value)
            .width(btnWidth)
            .height(btnHeight)
            .border(
                if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                    0.dp
                } else {
                    dp_2
                }, if (isFocused) {
                    Color.Transparent
                } else {
                    Color(0xFFD2D2D2)
                }, RoundedCornerShape(dp_20)
            )
            .background(
                if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                    if (isFocused) {
                        Color(0xFF890DCA)
                    } else if (hasInput && validIp) {
                        Color(0xFFBC4CF6)
                    } else {
                        Color(0xFFAA62D0)
                    }
                } else {
                    if (isFocused) {
                        Color(0xFFBC4CF6)
                    } else {
                        Color.Transparent
                    }
                }, RoundedCornerShape(dp_20)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                    hasInput && validIp
                } else {
                    true
                },
                onClick = {
                    isPressed.value = true
                    scope.launch {
                        delay(100)
                        isPressed.value = false
                    }
                    onClick(btn)
                }
            )
            .focusable(
                if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                    if (hasInput && validIp) {
                        true
                    } else {
                        false
                    }
                } else {
                    true
                },
                interactionSource
            ),
        contentAlignment = Alignment.Center
    ) {
        // Delete shows an icon that swaps with focus. Connect shows a localized label, white when
        // a connect is possible and pale otherwise. All other keys show their btn.text, white when
        // focused.
        if (btn.type == KeyboardPressEnum.PRESS_DELETE) {
            Image(
                painter = painterResource(if (isFocused) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons),
                contentDescription = "",
                modifier = Modifier.width(dp_40).height(dp_30)
            )
        } else if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
            Text(
                text = resources.value.getString(R.string.link_host_btn),
                style = TextStyle(
                    color = if (hasInput && validIp) Color.White else Color(0xFFE7BBFF),
                    fontSize = sp_28,
                    fontWeight = FontWeight.W500
                )
            )
        } else {
            Text(
                text = btn.text,
                style = TextStyle(
                    color = if (isFocused) Color(0xFFFFFFFF) else Color.Black,
                    fontSize = sp_40,
                    fontWeight = FontWeight.W500
                )
            )
        }
    }
}
