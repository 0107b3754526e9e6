package com.telletro.kds.ui.page.setting

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable
import com.telletro.kds.util.DeviceUtils

// Current version page: a column with the version, device identity
// and an exit button that presses with a scale animation.
@Composable
fun CurrentVersionPage(
    settingModel: SettingModel,
    navigateToPinCode: () -> Unit,
) {
    // All labels come from the main view model's resources rather than the local context, so every
    // string on this page uses whatever resources it currently holds.
    val resources = LocalMainViewModel.current.resources.value

    // 退出登录按钮
    val isPressed = remember { mutableStateOf(false) }
    val scaleAnimation = remember { Animatable(1f) }
    // Keyed on isPressed, so each change cancels the running tween and animates from the current
    // scale. A quick press and release reverses smoothly instead of jumping. Each leg takes 100
    // ms, down to 0.9 or back to 1.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimation.animateTo(0.9f, animationSpec = tween(100))
        } else {
            scaleAnimation.animateTo(1f, animationSpec = tween(100))
        }
    }

    // Cards fill the width from the top-left. Only the exit box is centred, through its own align.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = resources.getString(R.string.other_set_text),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        //系统版本信息
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_10)
                )
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.current_version_set_text),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
            // The app version and the minimum host version are literals here and are edited by
            // hand. The host version fills the string resource's format argument, giving e.g.
            // "1.0.11（…3.8.34…）".
            Text(
                text = "1.0.11（${
                    resources.getString(
                        R.string.min_host_version_set_text,
                        "3.8.34"
                    )
                }）",
                modifier = Modifier.padding(horizontal = AppDesign.dp_10),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
        }
        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        //序列号信息
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_10)
                )
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.item_head_device_sn),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
            // Shows the device name followed by its serial in parentheses, e.g. "Name(SN)".
            Text(
                text = "${DeviceUtils.getDeviceName()}(${DeviceUtils.getSN()})",
                modifier = Modifier.padding(horizontal = AppDesign.dp_10),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
        }

        // A wider gap of 40 sets the exit action apart from the two info cards, which are spaced
        // by 20.
        Spacer(modifier = Modifier.height(AppDesign.dp_40))

        // Scale is applied first, so the background is drawn scaled as well. It changes only
        // drawing, not layout, so the spacer and columns above never shift while it animates.
        Box(
            modifier = Modifier
                .scale(scaleAnimation.value)
                .width(AppDesign.dp_360)
                .height(AppDesign.dp_80)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_20)
                )
                .stableClickable(
                    onClick = {
                        settingModel.exit()
                        navigateToPinCode()
                    }
                )
                .align(Alignment.CenterHorizontally),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = resources.getString(R.string.exit_text),
                style = TextStyle(
                    color = Color(0xFFFF4A4A),
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
        }
    }
}
