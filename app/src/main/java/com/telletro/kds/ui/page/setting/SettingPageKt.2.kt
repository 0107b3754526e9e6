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
import com.telletro.kds.ui.state.localMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.IosSwitch

// Order display settings: a title and three labelled switches.

@Composable
fun OrderShowPage(settingModel: SettingModel) {

    // Labels come from the resources held by the main view model, not from the composition's own
    // context.
    val mainViewModel = localMainViewModel.current
    val resources = mainViewModel.resources.value
    // Each switch is driven only by the model's flows, so a toggle shows once the model emits the
    // new value. No local copy of the state is kept.
    val isTableNameChecked by
    settingModel.isShowOrderTableNameChecked.collectAsState()
    val isWaiterChecked  by
    settingModel.isShowOrderWaiterChecked.collectAsState()
    val isShowOrderAddTimeChecked  by
    settingModel.isShowOrderAddtimeChecked.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier,
            text = resources.getString(R.string.title_order_show_settings),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        // The same 20 gap separates the title from the first card and each card from the next.
        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        // This modifier is shared by all three rows so they look the same. The background comes
        // before the padding, so the white rounded card covers the padded area. The padding is 20
        // horizontally and 30 vertically.
        val rowModifier = Modifier
            .fillMaxWidth()
            .background(
                Color.White,
                RoundedCornerShape(AppDesign.dp_10)
            )
            .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30))

        // SpaceBetween keeps the label at the start and the switch against the far edge, whatever
        // the label's length.
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.order_show_settings_tablename),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            // The modifier is passed by position as the third argument, so this call depends on
            // IosSwitch's parameter order.
            IosSwitch(
                checked = isTableNameChecked,
                onCheckedChange = { bool ->
                    settingModel.updateShowOrderTableName(bool)
                },
                Modifier
                    .width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }

        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.order_show_settings_waiter),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            IosSwitch(
                checked = isWaiterChecked,
                onCheckedChange = { bool ->
                    settingModel.updateShowOrderWaiter(bool)
                },
                Modifier.width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }

        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.order_show_settings_show_add_time),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            // This switch reads and writes the add-time flag, just as the rows above do for table
            // name and waiter.
            IosSwitch(
                checked = isShowOrderAddTimeChecked,
                onCheckedChange = { bool ->
                    settingModel.updateShowOrderAddTime(bool)
                },
                Modifier.width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }

    }

}
