package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.getThemeColor
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable

/**
 * RowScope receiver: the field, spacer and icon are placed straight into the caller's Row.
 */
@Composable
fun RowScope.SettingTextField(
    value: String,
    modifier: Modifier = Modifier,
    settingModel: SettingModel,
    writeName: (String) -> Unit,
    saveDeviceName: () -> Unit,
) {
    val viewModel = LocalMainViewModel.current
    val strings = viewModel.resources.value
    // All container and indicator colors are transparent, so the field draws no background or
    // underline in any state.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent
    )
    // Remembered so the same requester survives recomposition and the icon click reaches the field
    // it was attached to.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Passed to SettingTextFieldContent and read again for the icon below, so both share one focus
    // flag.
    val isDeviceNameNotFoces = remember { mutableStateOf(true) }
    // collectAsState recomposes this field whenever deviceNameValid emits.
    val deviceNameValid = settingModel.deviceNameValid.collectAsState()
    // Selection handles use the theme color, and the highlight uses the same color at 30% alpha,
    // so selection follows the app theme.
    CompositionLocalProvider(LocalTextSelectionColors provides TextSelectionColors(getThemeColor(), getThemeColor().copy(alpha = .3F))) {
        SettingTextFieldContent(
            modifier,
            isDeviceNameNotFoces,
            focusRequester,
            keyboardController,
            deviceNameValid,
            saveDeviceName,
            focusManager,
            value,
            writeName,
            colors,
            strings
        )
    }
    Spacer(modifier = Modifier.width(10.dp))
    Image(
        painter = painterResource(id = if (isDeviceNameNotFoces.value) R.drawable.delete_icons else R.drawable.edit_icons),
        contentDescription = "",
        modifier = Modifier
            .size(40.dp)
            .stableClickable {
                // While the flag is true the icon is the delete one and clears the name; otherwise
                // it is the edit one and focuses the field.
                if (isDeviceNameNotFoces.value) {
                    writeName("")
                } else {
                    focusRequester.requestFocus()
                }
            },
    )
}

@Composable
fun SettingItem(value: String, isSelected: Boolean, changeSelectIndexPage: () -> Unit) {
    // A selected item gets the theme background, white text and the dp_40 start inset instead of
    // dp_30.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppDesign.dp_100)
            .background(if (isSelected) getThemeColor() else Color.Transparent)
            .clickable { changeSelectIndexPage() }
            .padding(start = if (isSelected) AppDesign.dp_40 else AppDesign.dp_30),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = value,
            style =
                TextStyle(
                    color = if (isSelected) Color.White else Color.Black,
                    fontSize = AppDesign.sp_22,
                    fontWeight = FontWeight.W500
                )
        )
    }
}
