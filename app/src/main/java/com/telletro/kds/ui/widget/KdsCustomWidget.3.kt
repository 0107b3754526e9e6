package com.telletro.kds.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.HomeOrdersType
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign

// Dropdown content for choosing orders types, with its header, checkbox rows and confirm button.
@Composable
fun CustomDropdownOrdersTypeContent(
    options: SnapshotStateList<HomeOrdersType>,
    homeUiStateViewModel: HomeUiStateViewModel,
    selectOrdersTypeCompleted: () -> Unit
) {
    val mainViewModel = LocalMainViewModel.current
    // Strings are read from the main view model's resources, and those resources are a key of both
    // remembered handlers so their toasts use the current text.
    val resources = mainViewModel.resources.value
    CustomDensity {
        Column(
            modifier = Modifier
                .width(320.dp)
                .padding(PaddingValues(horizontal = 10.dp)),
            verticalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = resources.getString(R.string.order_type_text),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.W500
                    )
                )
            }

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFF363636)
            )

            // The index, not the item, is handed to updateLocalSelectOrderType, so the order of
            // options must match the order the view model uses.
            for (i in options.indices) {
                val item = options[i]
                Row(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The count is taken when the box is clicked, not during composition, so it
                    // reflects selections made since the last recomposition. Keying on i and
                    // resources rebuilds the handler if the row index or the resources change.
                    val onClicked: (Boolean) -> Unit = remember(homeUiStateViewModel, resources, i) {
                        { checked ->
                            if (!checked) {
                                // The last checked option may not be unchecked
                                val hasCheckCount = homeUiStateViewModel.localSelectedOptions.count {
                                    it.isCheck()
                                }
                                // When exactly one option is checked, the uncheck is refused and
                                // the hint toast is shown. The state is left unchanged, so the box
                                // stays checked.
                                if (hasCheckCount == 1) {
                                    val message =
                                        resources.getString(R.string.order_type_check_hint)
                                    postToastEvent(message)
                                } else {
                                    homeUiStateViewModel.updateLocalSelectOrderType(i, checked)
                                }
                            } else {
                                // Checking is always allowed, since it can never leave the
                                // selection empty.
                                homeUiStateViewModel.updateLocalSelectOrderType(i, checked)
                            }
                        }
                    }
                    Checkbox(
                        checked = item.isCheck(),
                        onCheckedChange = onClicked,
                        colors = CheckboxDefaults.colors(
                            checkedColor = Color(0xFF4EBE3F),
                            uncheckedColor = Color.Companion.White,
                            checkmarkColor = Color.Companion.White
                        )
                    )
                    // A null or empty showName falls back to the string resource in item.text, so
                    // a blank custom name never shows as an empty row.
                    val text = item.showName.value?.ifEmpty { null } ?: resources.getString(item.text)
                    Text(
                        text = text,
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = AppDesign.sp_24,
                            fontWeight = FontWeight.W500
                        )
                    )
                }
            }
            val onClicked: () -> Unit = remember(homeUiStateViewModel, selectOrdersTypeCompleted, resources) {
                {
                    // Confirm closes the dropdown only when at least one type is selected.
                    // Otherwise it shows the same hint as a refused uncheck.
                    if (homeUiStateViewModel.hasAtLeastOneSelected()) {
                        selectOrdersTypeCompleted()
                    } else {
                        val message = resources.getString(R.string.order_type_check_hint)
                        postToastEvent(message)
                    }
                }
            }
            CustomButton(
                modifier = Modifier
                    .width(200.dp)
                    .height(60.dp),
                str = resources.getString(R.string.confirm_text),
                onClicked = onClicked
            )
        }
    }
}
