/*
 * Builds a setup screen where the user types a device name and picks a print scheme before
 * entering the main interface. DeviceInitializationPage puts the body inside a white Scaffold. The
 * body collects the name, its validity flag, the scheme list and the chosen scheme from
 * DeviceInitializationViewModel, and the text field sends each accepted edit back through
 * writeDeviceName. Picking a scheme in the dropdown calls setFilterPrinter on the account
 * settings. The confirm button stores the trimmed name, calls setAppBack(false) and then navigate,
 * in that order. Measured sizes are kept in remembered state and used to place and size the
 * dropdown.
 */
package com.telletro.kds.ui.page.deviceinitialization

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.DeviceInitializationViewModel
import com.telletro.kds.global.kit
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.Color666
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomButton
import com.telletro.kds.ui.widget.CustomDropMenuContentOld
import com.telletro.kds.ui.widget.modifier.stableClickable
import kotlinx.coroutines.delay

/**
 * Description：设备初始化设置页面
 */
@Composable
fun DeviceInitializationPage(
    navigate: () -> Unit,
    model: DeviceInitializationViewModel = viewModel(),
) {
    // The Scaffold's inner padding is passed down as the body's modifier, so the content stays
    // clear of any bars the Scaffold reserves.
    Scaffold(containerColor = Color.White) {
        DeviceInitializationBody(
            modifier = Modifier.padding(it),
            deviceInitializationViewModel = model,
            navigate = navigate
        )
    }
}

/**
 * Lays out the title, the name row, the hint line, the scheme picker and the confirm button in a
 * column capped at AppDesign.dp_1200 and centred in the page. The density parameter defaults to
 * the current LocalDensity and is used for every pixel-to-dp conversion below.
 */
@Composable
fun DeviceInitializationBody(
    modifier: Modifier,
    deviceInitializationViewModel: DeviceInitializationViewModel,
    navigate: () -> Unit,
    density: Density = LocalDensity.current,
) {
    // Strings come from the resources held by the main view model, not from the local context, so
    // every label follows whatever resources that model currently exposes.
    val viewModel = LocalMainViewModel.current
    val resources = viewModel.resources.value
    val deviceName = deviceInitializationViewModel.deviceName.collectAsState()
    val deviceNameValid = deviceInitializationViewModel.deviceNameValid.collectAsState()
    // printThemeExpanded controls the dropdown. rowWidth and menuWidth hold measured widths, and
    // the dropdown's horizontal offset is computed from them.
    val printThemeExpanded = remember { mutableStateOf(false) }
    val rowWidth = remember { mutableStateOf(0.dp) }
    val menuWidth = remember { mutableStateOf(0.dp) }
    val printThemeList = deviceInitializationViewModel.printThemeList.collectAsState()
    val printTheme = deviceInitializationViewModel.printTheme.collectAsState()
    // derivedStateOf re-evaluates only when the chosen scheme or the validity flag changes. A
    // scheme whose id is empty keeps the button disabled even if the name is valid.
    val isConfirmEnabled by remember {
        derivedStateOf { printTheme.value.id.isNotEmpty() && deviceNameValid.value }
    }
    // boxHeight is the measured height of the whole page box. dropMenuHeightDp is the space from
    // the top of the scheme picker down to the bottom of that box, and it caps the menu's height.
    val boxHeight = remember { mutableStateOf(0.dp) }
    val dropMenuHeightDp = remember { mutableStateOf(0.dp) }
    Box(modifier = modifier
        .fillMaxSize()
        .onSizeChanged {
            // Converts the pixel height to dp. For example, 1600 px at density 2.0 gives 800.dp.
            boxHeight.value = with(density) { it.height.toDp() }
        }, contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = AppDesign.dp_1200),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = resources.getString(R.string.device_initialization_text),
                style = TextStyle(Color.Black, AppDesign.sp_36, FontWeight(400))
            )
            Spacer(modifier = Modifier.height(AppDesign.dp_60))
            // The name row always has a border, but its colour is transparent while the name is
            // valid and a light red once the view model marks it invalid. The layout therefore
            // does not shift when validity changes.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_98)
                    .background(
                        Color(0xFFF6F7FB),
                        RoundedCornerShape(AppDesign.dp_10)
                    )
                    .border(
                        AppDesign.dp_1,
                        if (deviceNameValid.value) Color.Transparent else Color(0xFFFFC0C0),
                        RoundedCornerShape(AppDesign.dp_10)
                    )
                    .padding(horizontal = AppDesign.dp_20),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "*",
                        style = TextStyle(
                            Color(0xFFFF4A4A),
                            AppDesign.sp_24,
                            FontWeight.W700
                        )
                    )
                    Spacer(modifier = Modifier.width(AppDesign.dp_10))
                    Text(
                        text = resources.getString(R.string.device_name_text) + ":",
                        style = TextStyle(Color.Black, AppDesign.sp_24, FontWeight.Bold)
                    )
                }
                Spacer(modifier = Modifier.width(AppDesign.dp_10))
                // Passes the view model's current name down. The field keeps its own
                // TextFieldValue, so it can hold cursor and selection state that a plain String
                // cannot.
                DeviceInitializationTextField(deviceName.value,
                    deviceInitializationViewModel = deviceInitializationViewModel,
                    writeName = { deviceInitializationViewModel.writeDeviceName(it) })
            }
            Spacer(modifier = Modifier.height(AppDesign.dp_20))
            // The same hint text is always shown. Only its colour changes, from grey to red, when
            // the name is invalid.
            Text(
                text = resources.getString(R.string.device_initialization_error_text),
                modifier = Modifier.align(Alignment.Start),
                style = TextStyle(if (deviceNameValid.value) Color666 else Color(0xFFFF4A4A), AppDesign.sp_22, FontWeight.W400)
            )
            Spacer(modifier = Modifier.height(20.dp))
            // This box is the anchor for the DropdownMenu. Its measured width feeds the offset
            // that lines the menu up with its right edge.
            Box(modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged {
                    rowWidth.value = with(density) { it.width.toDp() }
                }, contentAlignment = Alignment.TopStart) {
                // Tapping anywhere on this column toggles the menu. After every layout pass, the
                // column's top in root coordinates is subtracted from boxHeight. For example, a
                // box of 800.dp with the column at y = 500.dp gives dropMenuHeightDp = 300.dp.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            Color(0xFFF6F7FB),
                            RoundedCornerShape(AppDesign.dp_10)
                        )
                        .stableClickable {
                            printThemeExpanded.value = !printThemeExpanded.value
                        }
                        .onGloballyPositioned { coordinates ->
                            dropMenuHeightDp.value =
                                boxHeight.value - with(density) { coordinates.positionInRoot().y.toDp() }
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.padding(
                            horizontal = AppDesign.dp_20,
                            vertical = AppDesign.dp_18
                        ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The title column and the value row each take weight 1f. They split
                        // whatever width remains after the fixed 120.dp spacer between them.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = resources.getString(R.string.print_scheme_text),
                                style = TextStyle(Color.Black, 24.sp, FontWeight.Bold)
                            )
                            Spacer(modifier = Modifier.height(AppDesign.dp_6))
                            Text(
                                text = resources.getString(R.string.print_scheme_hint_text),
                                style = TextStyle(
                                    Color.Black, 22.sp, FontWeight.W400
                                )
                            )
                        }
                        Spacer(modifier = Modifier.width(120.dp))
                        // 打印方案
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // When the scheme has no name, a placeholder string is shown instead.
                            // The colour depends only on the id: a named scheme with an empty id
                            // is still drawn in grey.
                            Text(
                                text = printTheme.value.name
                                    ?: resources.getString(R.string.select_print_schemes_text),
                                style = TextStyle(
                                    if (printTheme.value.id.isNotEmpty()) Color.Black else Color(0xFF949494),
                                    24.sp,
                                    FontWeight.W500
                                ),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            androidx.compose.foundation.Image(
                                painter = painterResource(id = R.drawable.arrow_gray_right),
                                contentDescription = "",
                                modifier = Modifier.size(AppDesign.dp_40)
                            )
                        }
                    }
                }
                // The x offset is the anchor width minus the measured menu width, which pushes the
                // menu's right edge to the anchor's right edge. For example, a 1000.dp row with a
                // 440.dp menu gives x = 560.dp.
                DropdownMenu(
                    expanded = printThemeExpanded.value,
                    onDismissRequest = { printThemeExpanded.value = false },
                    modifier = Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            menuWidth.value = with(density) { it.width.toDp() }
                        },
                    offset = DpOffset(
                        x = rowWidth.value - menuWidth.value,
                        y = 0.dp
                    ),
                    containerColor = Color.White
                ) {
                    val printThemes = printThemeList.value
                    // indexOf relies on PrintSchemeEntity equality and returns -1 when the chosen
                    // scheme is not in the list.
                    val defaultIndex = printThemeList.value.indexOf(printTheme.value)
                    // Reserves 70.dp of the measured free space, so a dropMenuHeightDp of 300.dp
                    // gives the menu content at most 230.dp.
                    val menuMaxHeight = dropMenuHeightDp.value - 70.dp
                    CustomDropMenuContentOld(
                        printThemes, defaultIndex, menuMaxHeight
                    ) {
                        // The callback receives the tapped index. It closes the menu first and
                        // then writes that scheme's id as the filter printer. If the index is out
                        // of range, the id of a default-constructed PrintSchemeEntity is written
                        // instead.
                        printThemeExpanded.value = false
                        kit().account().settings.setFilterPrinter(
                            (printThemeList.value.getOrNull(it) ?: PrintSchemeEntity()).id)
                        Modifier.navigationBarsPadding()
                    }
                }
            }
            Spacer(modifier = Modifier.height(AppDesign.dp_60))
            // Enabled only through isConfirmEnabled. Clicking it saves the trimmed name and clears
            // the app-back flag before navigate runs, so both settings are written before the next
            // screen starts.
            CustomButton(
                modifier = Modifier
                    .width(AppDesign.dp_480)
                    .height(AppDesign.dp_80),
                text = resources.getString(R.string.enter_main_interface_text),
                enable = isConfirmEnabled,
                onClick = {
                    kit().account().settings.setDeviceName(deviceName.value.trim())
                    kit().account().settings.setAppBack(false)
                    navigate()
                })
        }
    }
}

/**
 * Single-line, right-aligned input for the device name. It keeps a local TextFieldValue for cursor
 * handling and pushes every accepted edit upward through writeName. It shows its placeholder while
 * the value passed in is empty.
 */
@Composable
fun DeviceInitializationTextField(
    value: String,
    deviceInitializationViewModel: DeviceInitializationViewModel,
    writeName: (String) -> Unit,
) {
    val viewModel = LocalMainViewModel.current
    val resources = viewModel.resources.value
    // Every container and indicator colour is transparent, so the parent row's grey background and
    // validity border are the only visible frame.
    val focusColors = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
    )
    val focusRequester = remember { FocusRequester() }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    // Initialised once from the first value, with the cursor placed after the last character.
    // Because remember has no key, later values arrive only through the LaunchedEffect below.
    val deviceDataValue = remember {
        mutableStateOf(
            TextFieldValue(
                text = value, selection = TextRange(value.length)
            )
        )
    }
    val manager = LocalFocusManager.current
    val deviceNameValid = deviceInitializationViewModel.deviceNameValid.collectAsState()
    // isFirst records that a non-empty value has already been copied in with the cursor moved to
    // the end. After that, external updates keep the user's selection.
    val isFirst = remember { mutableStateOf(false) }
    // Runs once when the field enters composition. The 100 ms delay gives the focusRequester time
    // to attach to the laid-out field before focus is requested and the soft keyboard is shown.
    LaunchedEffect(Unit) {
        delay(100L)
        focusRequester.requestFocus()
        softwareKeyboardController?.show()
    }
    // Restarts whenever value changes. For example, if "KDS-1" arrives after start, the first
    // branch copies it and puts the cursor at 5. After that, only the text is replaced and the
    // current selection is kept.
    LaunchedEffect(value) {
        if (value.isNotEmpty() && !isFirst.value) {
            deviceDataValue.value =
                deviceDataValue.value.copy(text = value, selection = TextRange(value.length))
            isFirst.value = true
        } else deviceDataValue.value = deviceDataValue.value.copy(text = value)
    }
    BasicTextField(
        value = deviceDataValue.value,
        onValueChange = { newText ->
            val text = newText.text
            if (text.trim().length <= 200) {
                deviceDataValue.value = newText
                // The untrimmed text is sent upward. Trimming happens only when the confirm button
                // saves the name.
                writeName(newText.text)
            }
        },
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester),
        singleLine = true,
        textStyle = TextStyle(
            Color.Black, AppDesign.sp_28, FontWeight.W500, textAlign = TextAlign.End
        ),
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Go),
        keyboardActions = KeyboardActions(onGo = {
            if (deviceNameValid.value) {
                // The Go key clears focus and hides the keyboard only while the name is valid.
                // When it is invalid, the field keeps focus so the user can keep editing.
                manager.clearFocus()
                softwareKeyboardController?.hide()
            }
        }),
        cursorBrush = SolidColor(Color.Black),
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(value = value,
                visualTransformation = VisualTransformation.None,
                innerTextField = { innerTextField.invoke() },
                colors = focusColors,
                placeholder = {
                    Text(
                        text = resources.getString(R.string.device_name_hint_text),
                        style = TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500
                        )
                    )
                },

                contentPadding = TextFieldDefaults.contentPaddingWithLabel(0.dp, 0.dp, 0.dp, 0.dp),
                singleLine = true,
                enabled = true,
                shape = RoundedCornerShape(0.dp),
                isError = false,
                interactionSource = MutableInteractionSource())
        })
}
