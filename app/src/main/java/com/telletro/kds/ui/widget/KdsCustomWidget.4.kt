package com.telletro.kds.ui.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainViewModel

/**
 * This adapts an untyped option list to the generic menu, turning Strings, Ints and
 * PrintSchemeEntity into labels.
 */
@Composable
fun CustomDropMenuContentOld(
    options: List<Any>,
    selectedIndex: Int,
    dropMenuHeight: Dp = 0.dp,
    centered: Boolean = false,
    onOptionSelected: (Int) -> Unit
) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    val textAlignment = if (centered) TextAlign.Center else TextAlign.Start
    // The provider lambda is rebuilt only when selectedIndex changes, so callers see a new
    // function just then.
    val selectedIndexProvider = remember(selectedIndex) { { selectedIndex } }
    // Keyed on resources so that the labels are rebuilt when the resources change.
    val optionTextProvider = remember(resources) {
        { option: Any ->
            when (option) {
                is String -> option
                // -1 stands for "not set"; other numbers are minutes
                is Int -> if (option == -1) {
                    resources.getString(R.string.not_set_text)
                } else {
                    // For example, 15 becomes "15" followed by the mins_text string.
                    option.toString() + resources.getString(R.string.mins_text)
                }
                is PrintSchemeEntity -> option.name
                else -> option.toString()
            }
        }
    }
    CustomDropMenuContent(
        options = options,
        dropMenuHeightDp = dropMenuHeight,
        textAlign = textAlignment,
        getOptionSelectedIndex = selectedIndexProvider,
        getOptionText = optionTextProvider,
        onOptionSelected = onOptionSelected
    )
}

@Composable
fun <T> CustomDropMenuContent(
    options: List<T>,
    dropMenuHeightDp: Dp = 0.dp,
    textAlign: TextAlign = TextAlign.Center,
    getOptionSelectedIndex: () -> Int,
    getOptionText: (T) -> String = { it.toString() },
    onOptionSelected: (Int) -> Unit
) {
    // One interaction source is remembered once and shared by every row's clickable.
    val interactionSource = remember { MutableInteractionSource() }
    // The provider is read once per composition, and every row is compared against this single
    // value.
    val selectedIndex = getOptionSelectedIndex()
    CustomDensity {
        // A height of 0.dp leaves the column unbounded; otherwise it is capped and scrolls
        val columnModifier = if (dropMenuHeightDp == 0.dp) {
            Modifier
        } else {
            Modifier
                .heightIn(max = dropMenuHeightDp)
                .verticalScroll(rememberScrollState())
        }
        Column(
            modifier = columnModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            options.forEachIndexed { index, option ->
                val optionString = getOptionText(option)
                // Keyed on index so that each row keeps a stable click lambda across
                // recompositions.
                val onClick = remember(onOptionSelected, index) {
                    { onOptionSelected(index) }
                }
                val indication = ripple(true, color = Color.Black)
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .clickable(interactionSource, indication, onClick = onClick)
                    .padding(PaddingValues(30.dp))
                val textStyle = TextStyle(
                    color = getOptionColor(selectedIndex, option, index),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W500,
                    textAlign = textAlign
                )

                Text(
                    modifier = rowModifier,
                    text = optionString,
                    style = textStyle
                )

                // Dividers go only between rows. Three options give two dividers and none after
                // the last one.
                if (index < options.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier
                            .padding(horizontal = 30.dp)
                            .fillMaxWidth(),
                        color = Color(0xFFD7D7D7)
                    )
                }
            }
        }
    }
}

/**
 * Any selected option is purple and the rest are black. The only exception is -1, which is always
 * grey.
 */
private fun getOptionColor(selectedIndex: Int, option: Any?, index: Int): Color {
    return when {
        option is String && selectedIndex == index -> Color(0xFF890DCA)
        option is String -> Color.Black
        // The "not set" value -1 is checked before any selection test, so it stays grey even when
        // it is the selected row.
        option is Int && option == -1 -> Color(0xFF949494)
        option is Int && selectedIndex == index -> Color(0xFF890DCA)
        option is Int -> Color.Black
        option is PrintSchemeEntity && selectedIndex == index -> Color(0xFF890DCA)
        option is PrintSchemeEntity -> Color.Black
        selectedIndex == index -> Color(0xFF890DCA)
        else -> Color.Black
    }
}
