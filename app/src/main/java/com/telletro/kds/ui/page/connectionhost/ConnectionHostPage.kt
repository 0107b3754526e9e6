/*
 * Builds a Compose screen where the user types a host IP address on an on-screen number keyboard
 * and then connects to it. ConnectionHostPage wraps the body in a white Scaffold and controls the
 * system back button. ConnectionHostBody observes the ip and ipState flows of
 * ConnectionHostViewModel. It shows the typed address or a placeholder, and sends each key press
 * either to writeIpAddress or, for the connect key, to doConnect. A failed connection sets ipState
 * to true, which switches on the red border and the error text.
 */
package com.telletro.kds.ui.page.connectionhost

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telletro.kds.R
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.control.viewmodel.ConnectionHostViewModel
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.BaseUIState
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.Color666
import com.telletro.kds.ui.style.ColorErrorRed
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.ErrorText
import com.telletro.kds.ui.widget.NumberKeyboard
import com.telletro.kds.util.IpUtil

@Composable
fun ConnectionHostPage(
    connectHost: () -> Unit,
    back: () -> Unit,
    model: ConnectionHostViewModel = viewModel()
) {
    // The handler is always enabled, so it consumes every back press, and back() is called only
    // while the isAppBack setting is true. The connect key sets that flag to false, so back
    // presses do nothing from then on while it stays false.
    BackHandler(enabled = true) {
        if (kit().account().settings.isAppBack.value) {
            back()
        }
    }

    Scaffold(
        containerColor = Color.White,
    ) { innerPadding ->
        ConnectionHostBody(
            Modifier.padding(innerPadding), model, connectHost
        )
    }
}

@Composable
fun ConnectionHostBody(
    modifier: Modifier,
    model: ConnectionHostViewModel,
    connectHost: () -> Unit
) {
    // Strings are looked up through the main view model's resources instead of the composable's
    // context.
    val resources = LocalMainViewModel.current.resources.value
    // The ip and ipState flows are turned into Compose state so the input box, border and error
    // text recompose when the view model changes them.
    val ip = model.ip.collectAsState()
    // True means the last connection attempt failed.
    val ipState = model.ipState.collectAsState()
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.widthIn(max = AppDesign.dp_798),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //  Title
            Text(
                text = resources.getString(R.string.link_host),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_36,
                    fontWeight = FontWeight.W400
                )
            )
            Spacer(Modifier.height(AppDesign.dp_10))
            // Tips
            Text(
                text = resources.getString(R.string.link_host_tips),
                maxLines = 2,
                style = TextStyle(
                    color = Color666,
                    fontSize = AppDesign.sp_24,
                    fontWeight = FontWeight.W400
                )
            )
            Spacer(Modifier.height(AppDesign.dp_30))

            // Input view
            Box(
                Modifier
                    .width(AppDesign.dp_798)
                    .height(AppDesign.dp_98)
                    .border(
                        width = if (ipState.value) AppDesign.dp_1 else AppDesign.dp_0,
                        color = if (ipState.value) Color(0xFFFFC0C0) else Color.Transparent,
                        shape = RoundedCornerShape(size = AppDesign.dp_10)
                    )
                    .background(
                        color = Color(0xFFF5F7FB),
                        shape = RoundedCornerShape(size = AppDesign.dp_10)
                    )
                    .padding(PaddingValues(horizontal = AppDesign.dp_20)),
                contentAlignment = Alignment.CenterStart,
            ) {
                // An empty address shows the grey input hint in place of the typed text.
                if (ip.value.isNotEmpty()) {
                    Text(
                        text = ip.value,
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_36,
                            fontWeight = FontWeight.W400
                        )
                    )
                } else {
                    Text(
                        text = resources.getString(R.string.link_host_input),
                        style = TextStyle(
                            color = Color666,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.W500
                        )
                    )
                }
            }
            Spacer(Modifier.height(AppDesign.dp_10))
            // The error text is always laid out and only its colour changes, so showing or hiding
            // the error does not move the keyboard below it.
            ErrorText(
                Modifier.align(Alignment.Start),
                resources.getString(R.string.link_input_error_tips),
                if (ipState.value) ColorErrorRed else Color.Transparent
            )
            Spacer(Modifier.height(AppDesign.dp_50))

            // Number Keyboard
            Box(
                Modifier.align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.TopStart
            ) {
                // The empty check short-circuits, so for an empty address IpUtil.isIp is never
                // called and the flag is false.
                val isValidIp = ip.value.isNotEmpty() && IpUtil.isIp(ip.value)
                NumberKeyboard(isValidIp) { body ->
                    if (body.type == KeyboardPressEnum.PRESS_CONNECT) {
                        // The address is checked again here because this lambda runs for every
                        // connect press, whatever NumberKeyboard did with isValidIp; an empty or
                        // non-IP address makes the press do nothing.
                        if (ip.value.isEmpty() || !IpUtil.isIp(ip.value)) return@NumberKeyboard
                        // Back navigation is turned off before the attempt starts, so the user
                        // cannot leave the page while doConnect is running.
                        kit().account().settings.setAppBack(false)
                        // The callback gets true on success: it posts a Success UI event and then
                        // navigates on through connectHost. On false it flags the input as wrong
                        // and posts a Failed event carrying the toast_input_ip message.
                        model.doConnect {
                            if (it) {
                                postEvent(BaseUIState.Success)
                                connectHost()
                            } else {
                                model.updateIpState(true)
                                postEvent(BaseUIState.Failed(resources.getString(R.string.toast_input_ip)))
                            }
                        }
                    } else {
                        // Every other key type is passed to the view model, which updates the ip
                        // string that this screen displays.
                        model.writeIpAddress(body)
                    }
                }
            }

        }
    }
}
