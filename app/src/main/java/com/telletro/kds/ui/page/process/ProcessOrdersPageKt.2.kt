package com.telletro.kds.ui.page.process

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.widget.CustomDensity

@Composable
fun CutVegetablesAttrDialog(
    attr: ItemHomeOrderContent.Attr,
    homeUiStateViewModel: HomeUiStateViewModel,
    cutVegetables: (Double) -> Unit,
    cancelCutVegetables: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    val resources = LocalMainViewModel.current.resources.value
    // Quantity still left to process; a non-positive processed quantity counts as none.
    val availableCutVegetablesCount by remember(
        attr.originTotalQuality.doubleValue,
        attr.originProcessedQuality.doubleValue,
    ) {
        // toInt truncates toward zero, so a total of 5.5 with 2.0 processed leaves 3. If processed
        // exceeds the total, the count goes negative.
        mutableIntStateOf(
            (attr.originTotalQuality.doubleValue -
                    (if (attr.originProcessedQuality.doubleValue <= 0.0) 0.0 else attr.originProcessedQuality.doubleValue)
                    ).toInt()
        )
    }
    // Keyed on the remaining count, so any change in total or processed resets the typed quantity
    // to the new remaining count.
    var quantityProcessingText by remember(availableCutVegetablesCount) {
        mutableStateOf(availableCutVegetablesCount.toString())
    }
    var isShow by rememberSaveable { mutableStateOf(false) }
    val isShowCancelButton by remember {
        derivedStateOf { attr.originProcessedQuality.doubleValue > 0.0 }
    }
    val isBothLanguage = homeUiStateViewModel.isBothLanguage.collectAsState()
    val textLanguage = homeUiStateViewModel.textLanguage.collectAsState()

    // text1 is the name in the selected language and text2 is the name in the other one.
    val text1 by remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English)
                attr.nameEn.value
            else
                attr.name.value
        }
    }
    val text2 by remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English)
                attr.name.value
            else
                attr.nameEn.value
        }
    }

    val boxHeight = remember { mutableStateOf(0.dp) }
    val isFirstClickNumber = remember { mutableStateOf(true) }
    // Actions stay disabled while the quantity field is empty.
    val isEnableClick by remember {
        derivedStateOf { quantityProcessingText.isNotEmpty() }
    }

    // Closes the dialog once everything has been processed.
    LaunchedEffect(attr.originTotalQuality.doubleValue, attr.originProcessedQuality.doubleValue) {
        // This also runs on first composition, so opening the dialog with nothing left dismisses
        // it at once.
        if (attr.originTotalQuality.doubleValue <= attr.originProcessedQuality.doubleValue) {
            onDismiss()
        }
    }

    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        CustomDensity {
        }
    }
}
