package com.telletro.kds.ui.page.process

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration

// State accessors and setters that the page's composables read and write.

private fun setItemDialogInput(state: MutableState<String>, value: String) {
    // Writing value notifies every scope that read this state, so the dialog field shows the new
    // text on the next frame.
    state.value = value
}

/**
 * The read happens at the call site, so the composable or lambda that calls this accessor is what
 * recomposes when the flag changes.
 */
private fun itemDialogEnabled(state: State<Boolean>): Boolean = state.value

private fun itemDialogInput(state: State<String>): String = state.value

private fun itemDialogDetail(state: State<String>): String = state.value

private fun itemDialogConfirmEnabled(state: State<Boolean>): Boolean = state.value

private fun setAttrDialogInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun attrDialogEnabled(state: State<Boolean>): Boolean = state.value

private fun attrDialogInput(state: State<String>): String = state.value

private fun attrDialogDetail(state: State<String>): String = state.value

private fun attrDialogConfirmEnabled(state: State<Boolean>): Boolean = state.value

/**
 * Calling this inside a draw lambda rather than the composable body limits a colour change to
 * redrawing, without recomposition.
 */
private fun orderBackground(state: State<Color>): Color = state.value

private fun itemTextColor(state: State<Color>): Color = state.value

/**
 * Each call returns only the current snapshot value, so holding the result in a plain variable
 * across frames leaves it stale.
 */
private fun itemDecoration(state: State<TextDecoration>): TextDecoration = state.value

private fun itemAccentColor(state: State<Color>): Color = state.value

private fun itemSelected(state: State<Boolean>): Boolean = state.value

private fun itemCompleted(state: State<Boolean>): Boolean = state.value

private fun itemCancelled(state: State<Boolean>): Boolean = state.value

private fun itemCountText(state: State<String>): String = state.value

private fun itemNameText(state: State<String>): String = state.value

private fun itemUrgent(state: State<Boolean>): Boolean = state.value

private fun itemExpanded(state: State<Boolean>): Boolean = state.value

private fun attrTextColor(state: State<Color>): Color = state.value

private fun attrCountColor(state: State<Color>): Color = state.value

private fun attrBorderColor(state: State<Color>): Color = state.value

private fun attrDecoration(state: State<TextDecoration>): TextDecoration = state.value

private fun attrAccentColor(state: State<Color>): Color = state.value

private fun attrSelected(state: State<Boolean>): Boolean = state.value

private fun attrCompleted(state: State<Boolean>): Boolean = state.value

private fun attrCancelled(state: State<Boolean>): Boolean = state.value

private fun attrCountText(state: State<String>): String = state.value

private fun attrNameText(state: State<String>): String = state.value

private fun attrUrgent(state: State<Boolean>): Boolean = state.value

private fun subAttrTextColor(state: State<Color>): Color = state.value

private fun subAttrCountColor(state: State<Color>): Color = state.value

private fun subAttrBorderColor(state: State<Color>): Color = state.value

private fun subAttrDecoration(state: State<TextDecoration>): TextDecoration = state.value

private fun subAttrAccentColor(state: State<Color>): Color = state.value

private fun subAttrCountText(state: State<String>): String = state.value

private fun subAttrNameText(state: State<String>): String = state.value
