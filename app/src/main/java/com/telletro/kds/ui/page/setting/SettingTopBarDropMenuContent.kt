/*
 * Shows a bordered drop-down of options in a column; choosing one closes the menu, stores the
 * index in caller-owned state and applies the settings model's language result as the main view
 * model's locale.
 */
package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.telletro.kds.control.viewmodel.MainViewModel
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.widget.CustomDropMenuContentOld

@Composable
fun ColumnScope.SettingTopBarDropMenuContent(
    options: List<String>,
    mainViewModel: MainViewModel,
    settingModel: SettingModel,
    selectIndex: MutableIntState,
    expanded: MutableState<Boolean>
) {
    val selectedIndex = selectIndex.intValue
    // Kept across recompositions and rebuilt only when either model changes; it writes through the
    // captured state holders rather than reading their values.
    val onOptionSelected = remember(mainViewModel, settingModel) {
        { index: Int ->
            expanded.value = false
            selectIndex.intValue = index
            mainViewModel.updateLocale(settingModel.updateSystemLanguage(index))
        }
    }
    CustomDropMenuContentOld(
        options = options,
        selectedIndex = selectedIndex,
        needBorder = true, //默认要一个边框
        onOptionSelected = onOptionSelected
    )
}
