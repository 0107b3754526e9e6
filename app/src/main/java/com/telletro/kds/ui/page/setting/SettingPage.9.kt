package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.theme.AppDesign

/**
 * Top-level layout for settings screen.
 * Contains left menu and right content area which shows
 * the page selected by `selectIndexPage` from the `SettingModel`.
 */
@Composable
fun SettingBody(
    modifier:Modifier ,
    settingModel:SettingModel,
    navigateToIp:()->Unit,
    navigateToPinCode:()->Unit
) {
    // current selected page index coming from `SettingModel`
    val selectIndex = settingModel.selectIndexPage.collectAsState()
    // The Box comes after the fixed-width Column, so its fillMaxSize only gets the width that is
    // left. Putting it first would let it take the whole row.
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Left navigation area: fixed width, menu items come from `SettingItems`.
        Column(
            modifier = Modifier
                .width(AppDesign.dp_240)
                .fillMaxHeight()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // populate left menu items; handled by SettingItems composable
            SettingItems(this, settingModel)
        }
        // Right content area: render currently selected page based on selectIndex
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_40)),
            contentAlignment = Alignment.TopStart){
            // map numeric selection to composable page
            when(selectIndex.value.toInt()) {
                // Values outside 0..8 match no branch, so the right pane stays empty. A new page
                // needs its own branch here, and its index must agree with what sets
                // selectIndexPage.
                0 -> BasicSettingPage(settingModel,navigateToIp)
                1 -> VoiceNotificationPage(settingModel)
                2 -> OrderTimeoutSettingsPage(settingModel)
                3-> FontColorPage(settingModel)
                4-> LanguageSettingPage(settingModel)
                // Only this page and the basic page (index 0) get a navigation callback. The other
                // pages can only work through settingModel.
                5 -> CurrentVersionPage(settingModel, navigateToPinCode)
                6 -> OrderShowPage(settingModel)
                7->OrderShowDishCounts(settingModel)
                8 -> SyncPage(settingModel)
                else -> {}
            }
        }
    }

}
