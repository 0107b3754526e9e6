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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.dialog.ConfirmDialog
import com.telletro.kds.ui.state.localMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.IosSwitch

// This file holds part of the settings page's top-level code: small state
// helpers for the order screen's dish-count and dp-measuring lambdas, and the
// SyncPage composable with its sync switch and confirmation dialog.
// Declared elsewhere in this file:
//   private fun syncPageLambda250(state: MutableState<Boolean>): Boolean
//   private fun syncPageLambda251(state: MutableState<Boolean>, z: Boolean)
//   private fun syncPageLambda257Lambda256(model: SettingModel, state: State<Boolean>)

private fun orderShowDishCountsLambda207(mutableState: MutableState<Boolean>): Boolean {
    // The getter and setter pair below let a MutableState<Boolean> be read and written through
    // plain functions. They neither copy nor cache the value.
    return mutableState.value
}

private fun orderShowDishCountsLambda208(
    mutableState: MutableState<Boolean>,
    z: Boolean,
) {
    mutableState.value = z
}

private fun orderShowDishCountsLambda211(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun orderShowDishCountsLambda212(
    mutableState: MutableState<Boolean>,
    z: Boolean,
) {
    mutableState.value = z
}

// Stores the measured width, converted to dp, in the given state.
private fun orderShowDishCountsLambda247Lambda246Lambda222Lambda221(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    mutableState.value = with(density) { intSize.width.toDp() }
}

private fun orderShowDishCountsLambda247Lambda246Lambda232Lambda229Lambda228(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    // Same px-to-dp conversion as above. For example, a 300 px width at density 2.0 is stored as
    // 150 dp. It is recomputed on every size change.
    mutableState.value = with(density) { intSize.width.toDp() }
}

private fun orderShowDishCountsLambda247Lambda246Lambda235Lambda234(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    mutableState.value = with(density) { intSize.width.toDp() }
}

private fun orderShowDishCountsLambda247Lambda246Lambda245Lambda242Lambda241(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    mutableState.value = with(density) { intSize.width.toDp() }
}

@Composable
fun SyncPage(settingModel: SettingModel) {
    // Reading .value during composition makes this page recompose when the main view model
    // replaces its resources, so all strings below are re-read.
    val resources = localMainViewModel.current.resources.value
    // The switch is driven by the model's flow, not by local state. Tapping it does not flip it;
    // it moves only when isSyncOp emits a new value.
    val syncOp = settingModel.isSyncOp.collectAsState()
    // remember keeps the dialog flag across recompositions. It starts false, so the page opens
    // with no dialog.
    val showConfirmDialog = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Text(
            resources.getString(R.string.head_setting_sync),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400,
            ),
        )
        Spacer(Modifier.height(AppDesign.dp_20))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
                .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                resources.getString(R.string.item_setting_sync),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold,
                ),
            )
            // Toggling only opens the confirmation dialog; the change is applied on confirm.
            IosSwitch(
                syncOp.value,
                { _: Boolean -> syncPageLambda251(showConfirmDialog, true) },
                Modifier.width(AppDesign.dp_88).height(AppDesign.dp_48),
            )
        }
    }
    // The dialog is composed only while this flag is true. The switch sets it and dismissing
    // clears it, so it lies outside the Column and draws over the page.
    if (syncPageLambda250(showConfirmDialog)) {
        ConfirmDialog(
            title = { resources.getString(R.string.switch_sync_confirm_title) },
            content = SyncPage3(resources, syncOp),
            confirmText = { resources.getString(R.string.confirm_text) },
            cancelText = { resources.getString(R.string.cancel) },
            onConfirm = { syncPageLambda257Lambda256(settingModel, syncOp) },
            onDismiss = { syncPageLambda251(showConfirmDialog, false) },
        )
    }
}
