package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.PrintDisabled
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.util.BindToLifecycle

// Settings screen: saves the print theme through the lifecycle binding, then lays out
// the top bar and the settings body inside a scaffold.
@Composable
fun SettingPage(
    back: () -> Unit,
    navigateToIp: () -> Unit,
    navigateToPinCode: () -> Unit,
    model: SettingModel = viewModel()
) {
    // The print theme is saved each time this screen's lifecycle pauses, so leaving the screen or
    // backgrounding the app persists it.
    BindToLifecycle(onPause = {model.savePrintTheme()})
    Scaffold(
        topBar = { SettingTopBar(model,back) },
        containerColor = Color(0xFFEAEBED)
    ) { paddingValues ->
        SettingBody(
            Modifier.padding(paddingValues),
            model,
            navigateToIp,
            navigateToPinCode
        )
    }
}

@Suppress("COMPOSE_APPLIER_CALL_MISMATCH")
@Composable
fun SettingBody(
    modifier: Modifier,
    model: SettingModel,
    navigateToIp: () -> Unit,
    navigateToPinCode: () -> Unit
) {

    // Padding comes before the clip, so the 110dp horizontal inset stays outside the card;
    // clipping before the background gives the white fill its rounded top corners, and the border
    // uses the same shape to match.
    Column(
        modifier
            .fillMaxSize()
            .padding(horizontal = 110.dp)
            .clip(
                RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp
                )
            )
            .border(
                width = 1.dp, color = Color(0xFFE4E6E9),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp
                )
            )
            .background(Color.White)
    ) {
        // Read once here and shared by every switch's checked colors.
        val theme = LocalCurrentAppTheme.current
        Setting(
            Icons.Filled.Wifi,
            title = "IP Address",
            subtitle = Prefs.getString("ip", "127.0.0.1"),
            onTap = navigateToIp
        )
        Setting(
            Icons.Filled.Pin,
            title = "Pin code",
            subtitle = "Setup pin code",
            onTap = navigateToPinCode
        )
        // Each switch shows the model's value and only reports changes through the update call, so
        // it stays put unless the model changes that value.
        Setting(Icons.Filled.PrintDisabled, value = model.checkNotifyPrinter, title = "Notify Printer Not Found") {
            Switch(checked = model.checkNotifyPrinter, onCheckedChange = {
                model.updateCheckNotifyPrinter(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }
        Setting(Icons.Filled.Print, value = model.asA5Bill, title = "Print Bill in A5 Size") {
            Switch(checked = model.asA5Bill, onCheckedChange = {
                model.updateAsA5Bill(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }
        Setting(Icons.Filled.Print, value = model.printThermalWidget, title = "Print on Thermal") {
            Switch(checked = model.printThermalWidget, onCheckedChange = {
                model.updateThermalWidget(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }
        Setting(Icons.Filled.Print, value = model.reprintPastOrders, title = "Reprint past order") {
            Switch(checked = model.reprintPastOrders, onCheckedChange = {
                model.updateReprintPastOrders(it)
            },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = theme.buttonColor,
                    checkedIconColor = theme.buttonColor,
                    checkedThumbColor = Color.White
                )
            )
        }

        Setting(Icons.Filled.PostAdd, title = "Order Sync", subtitle = "Custom order syncing from tablet") {

            // orderSync codes: 0 -> "12", 1 -> "36", 2 -> "24"
            var value = if (model.orderSync==2){
                "24"
            }else if (model.orderSync==1){
                "36"
            }else "12"
            // The label passed here must be one of "12", "24" or "36" for the callback below to
            // map it back to the same code; any orderSync value other than 1 or 2 is shown as
            // "12".
            before_after_switch(modifier = Modifier
                .height(60.dp)
                .padding(4.dp),value) {
                // The inverse of the display mapping: "12" gives 0, "24" gives 2, and any other
                // label, including "36", gives 1.
                model.updateOrderSync(if ("12"==it){
                    0
                }else if ("24"==it){
                    2
                }else {
                    1
                })
            }
        }
    }
}
