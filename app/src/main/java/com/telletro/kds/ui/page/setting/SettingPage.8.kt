package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.localMainViewModel

@Composable
fun ColumnScope.SettingItems(settingModel: SettingModel) {
    val mainViewModel = localMainViewModel.current
    val resources = mainViewModel.resources.value

    // Collected as state so the highlight follows index changes made anywhere.
    val state = settingModel.selectIndexPage.collectAsState()
    SettingItem(
        resources.getString(R.string.basic_settings_text),
        selected = state.value == 0
    ) { settingModel.updatePageSelectIndex(0) }
    // Rows follow display order, not index order; 8, 6 and 7 sit among lower numbers, so a new row
    // needs an index not used here.
    SettingItem(
        resources.getString(R.string.head_setting_sync),
        selected = state.value == 8
    ) { settingModel.updatePageSelectIndex(8) }
    SettingItem(
        resources.getString(R.string.voice_notification_text),
        selected = state.value == 1
    ) { settingModel.updatePageSelectIndex(1) }
    SettingItem(
        resources.getString(R.string.item_order_show_settings),
        selected = state.value == 6
    ) { settingModel.updatePageSelectIndex(6) }

    SettingItem(
        resources.getString(R.string.item_order_show_dish_counts),
        selected = state.value == 7
    ) { settingModel.updatePageSelectIndex(7) }

    SettingItem(
        resources.getString(R.string.order_timeout_settings_text),
        selected = state.value == 2
    ) { settingModel.updatePageSelectIndex(2) }
    SettingItem(
        resources.getString(R.string.font_color_text),
        selected = state.value == 3
    ) { settingModel.updatePageSelectIndex(3) }

    SettingItem(
        resources.getString(R.string.language_settings_text),
        selected = state.value == 4
    ) { settingModel.updatePageSelectIndex(4)}

    SettingItem(
        resources.getString(R.string.current_version_set_text),
        selected = state.value == 5
    ) { settingModel.updatePageSelectIndex(5)}
}
