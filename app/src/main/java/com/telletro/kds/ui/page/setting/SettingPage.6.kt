package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.IosSwitch

/**
 * Settings page with a single switch for new-order voice notification, driven by settingModel.
 */
@Composable
fun VoiceNotificationPage(
    settingModel: SettingModel
) {
    val resourcesState = LocalMainViewModel.current.resources
    // Strings are read from the resources held by the main view model, so both texts follow that
    // object.
    val resources = resourcesState.value
    // Collected as state so the page recomposes whenever the model emits a new checked value.
    val switchState by settingModel.voiceNotificationChecked.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = resources.getString(R.string.voice_notification_text_normal),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        // Background comes before padding, so the white rounded card also covers the 20 horizontal
        // and 30 vertical padding. Swapping the order would shrink the card to just the text and
        // switch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_10)
                )
                .padding(
                    PaddingValues(AppDesign.dp_20, AppDesign.dp_30)
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.new_order_voice_notification_text),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            // The switch keeps no state of its own. A tap only shows once updateVoiceNotification
            // changes voiceNotificationChecked, and the switch stays as it was otherwise.
            IosSwitch(
                checked = switchState,
                onCheckedChange = {
                    settingModel.updateVoiceNotification(it)
                },
                modifier = Modifier
                    .width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }
    }
}
