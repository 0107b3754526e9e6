package com.telletro.kds.ui.page.setting

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import com.telletro.kds.control.viewmodel.SettingModel

// State helpers for the sync switch and the top bar.
private fun getShowDeviceSyncInput(state: MutableState<Boolean>): Boolean = state.value
/**
 * Assigning state.value makes Compose recompose whatever reads this flag.
 */
private fun setShowDeviceSyncInput(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Toggles the op group setting based on its current state value.
private fun switchOpGroupId(model: SettingModel, state: State<Boolean>) { model.updateOpGroupId(!state.value) }
/**
 * Writes intValue, the primitive accessor, so the index is stored without boxing an Int.
 */
internal fun updateCurrentIndex(state: MutableIntState, value: Int) { state.intValue = value }
private fun updatePosition(state: MutableState<Rect>, value: Rect) { state.value = value }
