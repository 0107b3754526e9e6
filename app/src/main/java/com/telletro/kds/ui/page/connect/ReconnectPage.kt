/*
 * Shows a full-screen white page while a reconnect is in progress or after it has failed. The
 * isConnecting flag of the given LinkState.Reconnect picks both the icon (animated loading or
 * failed image) and a pair of string resource ids for the title and hint. The main model's
 * resources are used to turn those ids into text. Back presses are swallowed, and a hidden
 * multi-click button in the top-left corner calls the main model's doDisConnect.
 */
package com.telletro.kds.ui.page.connect

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.telletro.kds.R
import com.telletro.kds.ui.state.LinkState
import com.telletro.kds.ui.state.LocalMainModel
import com.telletro.kds.ui.style.BoldText
import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.SimpleImage
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.MultiClickButton
import com.telletro.kds.ui.widget.WidgetLoading

@Preview
@Composable
private fun ReconnectPagePrev() {
    // With isConnecting set to true, the preview renders the loading animation and the
    // reconnecting title with no hint.
    ReconnectPage(LinkState.Reconnect("", true))
}

@Composable
fun ReconnectPage(state: LinkState.Reconnect) {
    val mainModel = LocalMainModel.current
    // Each text lookup below reads resources.value at that point rather than keeping a copy here.
    val resources = mainModel.resources
    // Back navigation is disabled on this page
    BackHandler(enabled = true) { }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart,
    ) {
        //点击按钮
        val model = LocalMainModel.current
        // The Box's TopStart alignment places this button in the top-left corner, apart from the
        // centred Column.
        MultiClickButton(Modifier.size(AppDesign.hiddenSettingSize)) {
            //退出连接
            model.doDisConnect()
        }
        //中间内容
        Column(
            Modifier
                .padding(AppDesign.dp_30)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(AppDesign.dp_30),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (state.isConnecting) {
                //动画效果
                WidgetLoading(
                    Modifier.size(AppDesign.dp_120),
                    R.drawable.v_ic_reconnecting
                )
            } else {
                //重连失败
                SimpleImage(
                    AppDesign.dp_120,
                    R.drawable.v_ic_reconnect_failed
                )
            }
            // Title and optional hint string ids (0 means no hint)
            val text = if (state.isConnecting) {
                // A second value of 0 means no hint. The check before NormalText then skips the
                // grey hint text entirely.
                Pair(R.string.prompt_reconnecting, 0)
            } else {
                // On failure both ids are non-zero, so the title and the grey hint line are both
                // shown.
                Pair(R.string.connect_failed, R.string.ask_assistant_for_connect)
            }
            // The title width is capped at dp_1100 and it wraps to at most three lines.
            BoldText(
                Modifier
                    .padding(top = AppDesign.dp_20)
                    .widthIn(max=AppDesign.dp_1100), resources.value.getString(text.first), maxLines = 3, fontSize = AppDesign.sp_40
            )
            if (text.second != 0) {
                NormalText(
                    Modifier
                        .widthIn(max=AppDesign.dp_1100),
                    resources.value.getString(text.second),
                    color = Color(0xFF868686),
                    fontSize = AppDesign.sp_28,
                    maxLines = 4
                )

            }
        }
    }
}
