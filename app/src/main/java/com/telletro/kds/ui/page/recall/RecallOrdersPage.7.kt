package com.telletro.kds.ui.page.recall

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

// Small readers that unwrap Compose state values for the history order, its dish rows,
// its attribute rows and its sub-attribute rows, plus a helper that picks the line
// decoration for a sub-attribute.
private fun readHistoryOrderFlag(state: State<Boolean>): Boolean = state.value
/**
 * Each reader only returns state.value, so the value is read where the reader is called.
 */
private fun readDishFlag(state: State<Boolean>): Boolean = state.value
private fun readDishColor(state: State<Color>): Color = state.value
private fun readDishDecoration(state: State<TextDecoration>): TextDecoration = state.value
private fun readDishDeletedFlag(state: State<Boolean>): Boolean = state.value
private fun readDishText(state: State<String>): String = state.value
private fun readDishNote(state: State<String>): String = state.value
private fun readDishVisibleFlag(state: State<Boolean>): Boolean = state.value
private fun readAttrFlag(state: State<Boolean>): Boolean = state.value
private fun readAttrColor(state: State<Color>): Color = state.value
private fun readAttrBackgroundColor(state: State<Color>): Color = state.value
private fun readAttrDecoration(state: State<TextDecoration>): TextDecoration = state.value
private fun readAttrText(state: State<String>): String = state.value
private fun readAttrNote(state: State<String>): String = state.value
private fun readAttrVisibleFlag(state: State<Boolean>): Boolean = state.value
private fun readSubAttrFlag(state: State<Boolean>): Boolean = state.value
private fun readSubAttrColor(state: State<Color>): Color = state.value
private fun readSubAttrBackgroundColor(state: State<Color>): Color = state.value
private fun readSubAttrDecoration(state: State<TextDecoration>): TextDecoration = state.value
private fun readSubAttrText(state: State<String>): String = state.value
private fun readSubAttrNote(state: State<String>): String = state.value

// Strikes the sub-attribute through when it is deleted or of dish type 1,
// unless the flag state suppresses it.
private fun subAttrDecorationFor(
    attr: ItemHomeOrderContent.Attr,
    deletedState: State<Boolean>
): TextDecoration {
    // When the flag state is true, the && short-circuits, so attr.isDeleted and attr.dishType are
    // not read in that case. A flag of false with isDeleted false and dishType 1 still strikes
    // through. A dishType of 2 with isDeleted false does not.
    return if (!readSubAttrFlag(deletedState) && (attr.isDeleted.value || attr.dishType.intValue == 1)) {
        TextDecoration.LineThrough
    } else {
        // This branch covers a true flag, and a sub-attribute that is neither deleted nor of dish
        // type 1.
        TextDecoration.None
    }
}
