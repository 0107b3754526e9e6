/*
 * Composable building blocks for the app's screens: centred placeholder cards for a missing print
 * theme, empty lists and lost connection; an orders-type picker and generic option lists whose
 * text and colour follow each option's runtime type; two numeric keypads built from press-animated
 * keys; and small pieces such as a themed button, labels, a divider and an animated switch.
 * Several read localized strings from the main view model's resources through LocalMainViewModel.
 * The picker and the option list wrap their content in CustomDensity, so their dp and sp sizes map
 * 1:1 to pixels. Keys and rows hold only transient press state and report taps through callbacks;
 * only the orders-type picker reads and writes selection through HomeUiStateViewModel. The JvmName
 * annotation fixes the Java-facing class name as KdsCustomWidgetKt.
 */
@file:JvmName("KdsCustomWidgetKt")

package com.telletro.kds.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.ThemeColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.VerticalDivider
import androidx.compose.ui.draw.clip
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.HomeOrdersType
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ripple
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.offset

/**
 * Placeholder shown when no print theme is set. It must be called inside a Box because it places
 * itself with BoxScope.align, and its button hands control back through goSetting, so the caller
 * decides what the settings step does.
 */
@Composable
fun BoxScope.NoPrintTheme(goSetting: () -> Unit) {

    // The strings below are read through .value during composition, so they come from whatever
    // resources the main view model holds when this recomposes.
    val resources = LocalMainViewModel.current.resources

    Column(
        modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(id = R.drawable.no_print_theme_icons),
            contentDescription = "",
            modifier = Modifier.size(60.dp)
        )

        // The spacing sets the stack: 60 dp icon, 20 dp gap, message, 40 dp gap, then the button.
        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = resources.value.getString(R.string.no_print_theme_text),
            style = TextStyle(
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.W500,
                lineHeight = 32.sp
            )
        )

        Spacer(modifier = Modifier.height(40.dp))

        // The first argument is the container color; with it transparent, only the ThemeColor
        // border and label stand out.
        OutlinedButton(
            onClick = goSetting,
            colors = ButtonDefaults.outlinedButtonColors(
                Color.Transparent
            ),
            shape = RoundedCornerShape(10.dp),
            border = BorderStroke(
                width = 2.dp,
                color = ThemeColor,
            ),
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp)
        ) {
            Text(
                text = resources.value.getString(R.string.go_setting_text),
                style = TextStyle(
                    color = ThemeColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                )
            )
        }

    }

}

/**
 * Empty-state card centred in the parent Box; isProcessing picks the icon and the message
 * together, so true always gives the processing pair and false the history pair, never a mix.
 */
@Composable
fun BoxScope.NoDataUi(isProcessing: Boolean) {

    val resources = LocalMainViewModel.current.resources

    Column(
        modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(id = if (isProcessing) R.drawable.process_no_data_icons else R.drawable.history_no_data_icons),
            contentDescription = "",
            modifier = Modifier.size(60.dp)
        )

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = resources.value.getString(if (isProcessing) R.string.processing_no_data_text else R.string.history_no_data_text),
            style = TextStyle(
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.W500
            )
        )
    }

}

/**
 * Shows addTime only when isDelay is true; when it is false the Row has no children. The text is
 * centred in a fixed 35 dp tall box so it lines up with neighbours of that height.
 */
@Composable
fun AddTimeLabel(isDelay: Boolean, addTime: String) {
    Row(verticalAlignment = Alignment.Top) {

        if (isDelay) {
            Box(
                modifier = Modifier.height(35.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = addTime,
                    style = TextStyle(
                        color = Color(
                            0xFF2270CC
                        ),
                        fontSize = 20.sp
                    )
                )
            }
        }
    }
}

/**
 * Themed rounded button. The caller's modifier carries size and position and also gets the
 * background, so width and height must come in through modifier. When enable is false the
 * background and text drop to 70% alpha and enable is passed to stableClickable as its enabled
 * flag.
 */
@Composable
fun CustomButton(
    modifier: Modifier = Modifier,
    text: String,
    enable: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {

        // The background is added to the caller's modifier before the click modifier, so the
        // coloured shape covers the whole area the caller sized.
        val modifierTemp = modifier.background(
            if (enable) ThemeColor
            else ThemeColor.copy(alpha = 0.7f),
            RoundedCornerShape(AppDesign.dp_10)
        )
        Box(
            modifierTemp.stableClickable(
                enabled = enable,
                onClick = { onClick() }
            ).clip(RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center
        ) {

            // The text dims by the same 0.7 alpha as the background, so a disabled button fades
            // evenly.
            val colorTemp = if (enable) Color.White else Color.White.copy(alpha = 0.7f)

            Text(
                text = text,
                style = TextStyle(
                    color = colorTemp,
                    fontSize = AppDesign.sp_24,
                    fontWeight = FontWeight.W600
                )
            )
        }
        if (!enable) {
            Box(modifier = Modifier.background(color = Color.White.copy(0.3f)))
        }
    }
}

/**
 * Fixed-width black vertical rule; fillMaxHeight takes the parent's height, so the parent needs a
 * bounded height for the line to show at its full length.
 */
@Composable
fun HomeTopBarDivider(modifier: Modifier = Modifier) {
    VerticalDivider(
        modifier = modifier
            .width(AppDesign.dp_2)
            .fillMaxHeight(),
        color = Color.Black
    )
}

// Dropdown content for choosing orders types, with its header, checkbox rows and confirm button.
@Composable
fun CustomDropdownOrdersTypeContent(
    options: SnapshotStateList<HomeOrdersType>,
    homeUiStateViewModel: HomeUiStateViewModel,
    selectOrdersTypeCompleted: () -> Unit
) {
    // Rows and confirm button both work through HomeUiStateViewModel: each row updates the local
    // selection by index, and the confirm button calls selectOrdersTypeCompleted only once
    // hasAtLeastOneSelected returns true.
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    // CustomDensity forces density 1, so the 320 dp width and 22 sp header are laid out as 320 px
    // and 22 px on every device.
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

            // Each row reads options[i] for its checkbox and label, and the same position i goes
            // to updateLocalSelectOrderType, so the options list and the view model's local
            // selection are addressed by the same index.
            for (i in options.indices) {
                val item = options[i]
                Row(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Remembered per row index and resources; item is not captured, so the lambda
                    // stays valid while the row at index i shows the same option. Unchecking
                    // counts checked entries in localSelectedOptions: with exactly one left, a
                    // toast is posted and nothing changes; otherwise, and for every check, the
                    // change goes to the view model. Example: with A and B checked, unchecking B
                    // counts 2, so B is cleared; unchecking A afterwards counts 1 and only shows
                    // the hint.
                    val onClicked: (Boolean) -> Unit = remember(homeUiStateViewModel, resources, i) {
                        { checked ->
                            if (!checked) {
                                // The last checked option may not be unchecked
                                val hasCheckCount = homeUiStateViewModel.localSelectedOptions.count {
                                    it.isCheck
                                }
                                if (hasCheckCount == 1) {
                                    val message =
                                        resources.getString(R.string.order_type_check_hint)
                                    postToastEvent(message)
                                } else {
                                    homeUiStateViewModel.updateLocalSelectOrderType(i, checked)
                                }
                            } else {
                                homeUiStateViewModel.updateLocalSelectOrderType(i, checked)
                            }
                        }
                    }
                    Checkbox(
                        checked = item.isCheck,
                        onCheckedChange = onClicked,
                        colors = CheckboxDefaults.colors(
                            checkedColor = Color(0xFF4EBE3F),
                            uncheckedColor = Color.Companion.White,
                            checkmarkColor = Color.Companion.White
                        )
                    )
                    // A non-empty showName wins; null or an empty name falls back to the string
                    // resource item.text, because ifEmpty turns an empty name into null before the
                    // elvis check.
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
            // Second guard at confirm time: even though the rows refuse to clear the last option,
            // confirm rechecks through hasAtLeastOneSelected and shows the same hint instead of
            // completing.
            val onClicked: () -> Unit = remember(homeUiStateViewModel, selectOrdersTypeCompleted, resources) {
                {
                    if (homeUiStateViewModel.hasAtLeastOneSelected()) {
                        selectOrdersTypeCompleted()
                    } else {
                        val message = resources.getString(R.string.order_type_check_hint)
                        postToastEvent(message)
                    }
                }
            }
            // Fixed 200 by 60 dp, which under CustomDensity is 200 by 60 px.
            CustomButton(
                modifier = Modifier
                    .width(200.dp)
                    .height(60.dp),
                text = resources.getString(R.string.confirm_text),
                onClick = onClicked
            )
        }
    }
}

/**
 * Adapter over CustomDropMenuContent for mixed option lists: it turns a fixed selectedIndex into
 * the provider lambda, maps each option to text by its runtime type and can add a 1 dp border
 * around the list.
 */
@Composable
fun CustomDropMenuContentOld(
    options: List<Any>,
    selectedIndex: Int,
    dropMenuHeight: Dp = 0.dp,
    centered: Boolean = false,
    needBorder: Boolean = false,
    onOptionSelected: (Int) -> Unit
) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    // Start alignment is the default here, while CustomDropMenuContent itself defaults to centred
    // text.
    val textAlignment = if (centered) TextAlign.Center else TextAlign.Start
    // A new provider is made only when selectedIndex changes; it simply returns the captured
    // index.
    val selectedIndexProvider = remember(selectedIndex) { { selectedIndex } }
    // Rebuilt only when resources changes. Text mapping by type: String as is, -1 as the not-set
    // string, any other Int as the number plus the minutes suffix (15 gives "15" followed by
    // mins_text), PrintSchemeEntity by its name, anything else by toString.
    val optionTextProvider = remember(resources) {
        { option: Any ->
            when (option) {
                is String -> option
                // -1 stands for "not set"; other numbers are minutes
                is Int -> if (option == -1) {
                    resources.getString(R.string.not_set_text)
                } else {
                    option.toString() + resources.getString(R.string.mins_text)
                }
                is PrintSchemeEntity -> option.name
                else -> option.toString()
            }
        }
    }
    // needBorder draws a 1 dp outline in the divider colour around the options.
    Box(if (needBorder) Modifier.border(1.dp, Color(0xFFD7D7D7)) else Modifier) {
        CustomDropMenuContent(
            options = options,
            dropMenuHeightDp = dropMenuHeight,
            textAlign = textAlignment,
            getOptionSelectedIndex = selectedIndexProvider,
            getOptionText = optionTextProvider,
            onOptionSelected = onOptionSelected
        )
    }
}

/**
 * Generic list of tappable options split by dividers, used as dropdown content. The selected index
 * is pulled through getOptionSelectedIndex and colours come from getOptionColor; a tap reports
 * only the option's index through onOptionSelected.
 */
@Composable
fun <T> CustomDropMenuContent(
    options: List<T>,
    dropMenuHeightDp: Dp = 0.dp,
    textAlign: TextAlign = TextAlign.Center,
    getOptionSelectedIndex: () -> Int,
    getOptionText: (T) -> String = { it.toString() },
    onOptionSelected: (Int) -> Unit
) {
    // Read once per composition; every row compares its own index with this value when picking its
    // colour.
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

            // The remember calls in this loop are positional, so each row's click lambda and
            // interaction source belong to its position in options, not to the option value.
            options.forEachIndexed { index, option ->
                val optionString = getOptionText(option)
                // Keyed on the callback and the index, so a new lambda is built only when either
                // changes.
                val onClick = remember(onOptionSelected, index) {
                    { onOptionSelected(index) }
                }
                // Bounded ripple in black, so the press effect stays inside each row.
                val indication = ripple(true, color = Color.Black)
                val rowInteractionSource = remember { MutableInteractionSource() }
                // clickable comes before padding, so the whole row including its 30 dp padding
                // takes taps and shows the ripple, not just the text.
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .clickable(rowInteractionSource, indication, onClick = onClick)
                    .padding(PaddingValues(30.dp))
                // Colour follows getOptionColor; with selectedIndex 2 the third row gets the
                // selected colour and the other rows black.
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

                // Dividers go only between rows: three options give dividers after index 0 and 1
                // and none after the last.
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
 * Picks a row's text colour: the option at selectedIndex gets 0xFF890DCA and the others black,
 * except an Int of -1, which gets 0xFF949494 even when selected because that branch is tested
 * first. The String and PrintSchemeEntity branches give the same results as the two generic
 * branches at the end. Example: options [-1, 5] with selectedIndex 0 give 0xFF949494 for -1 and
 * black for 5.
 */
private fun getOptionColor(selectedIndex: Int, option: Any?, index: Int): Color {
    return when {
        option is String && selectedIndex == index -> Color(0xFF890DCA)
        option is String -> Color.Black
        option is Int && option == -1 -> Color(0xFF949494)
        option is Int && selectedIndex == index -> Color(0xFF890DCA)
        option is Int -> Color.Black
        option is PrintSchemeEntity && selectedIndex == index -> Color(0xFF890DCA)
        option is PrintSchemeEntity -> Color.Black
        selectedIndex == index -> Color(0xFF890DCA)
        else -> Color.Black
    }
}

/**
 * PIN keypad of eleven keys, each reporting through onKeyPressed with its KeyboardPressBean. The
 * rows are cut from the key list by index: 0-2 hold digits 1-3, 3-5 digits 4-6, 6-8 digits 7-9,
 * and 9-10 zero and delete.
 */
@Composable
fun PinNumberKeyboard(
    onKeyPressed: (KeyboardPressBean) -> Unit
) {
    // Each remember is positional, so recomposition returns the same bean instances while the
    // wrapping list is rebuilt. The subList ranges below depend on this order; reordering entries
    // moves keys between rows.
    val keys = listOf(
        remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) },
        remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    )

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Keypad grid (3x4)
        Column(verticalArrangement = Arrangement.spacedBy(AppDesign.dp_12),
            horizontalAlignment = Alignment.Start) {
            // rows
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                keys.subList(0, 3).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                keys.subList(3, 6).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                keys.subList(6, 9).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The last row holds zero, which PinKeyButton draws at the wider dp_372 width, and
                // delete, which shows an icon instead of its "-1" text.
                keys.subList(9, 11).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
        }
    }
}

/**
 * One keypad key with press feedback: a press sets isPressed, which drives a 100 ms scale to 0.9
 * and back and switches border and text to ThemeColor, and a completed tap calls onClick with btn.
 * btn.type sets the look: zero is wide, connect is tall, borderless and filled with ThemeColor,
 * delete shows an icon. isEnable gates gestures only for the connect key; for other types it only
 * adds the white overlay.
 */
@Composable
fun PinKeyButton(
    isEnable: Boolean = true,
    btn: KeyboardPressBean,
    onClick: (KeyboardPressBean) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    //<editor-fold desc="定义局部变量">
    val mainViewModel = LocalMainViewModel.current
    val resources by mainViewModel.resources
    var isPressed by remember { mutableStateOf(false) }
    //</editor-fold>

    //<editor-fold desc="定义自定义UI参数">
    val w = remember { if (btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO) AppDesign.dp_372 else AppDesign.dp_180 }
    // Width and height are remembered without a key on btn, so they keep the values of the first
    // btn composed at this position.
    val h = remember { if (btn.type == KeyboardPressEnum.PRESS_CONNECT) AppDesign.dp_324 else AppDesign.dp_100 }
    // animateTo starts from the current value, so a tap released mid-shrink grows back from
    // wherever the scale had reached.
    val animate = remember { Animatable(1f) }
    //</editor-fold>

    //<editor-fold desc="定义LaunchedEffect">
    LaunchedEffect(isPressed) {
        // Each change of isPressed restarts this effect and cancels the running animation, so
        // press and release never animate at the same time.
        if (isPressed) {
            animate.animateTo(
                targetValue = 0.9f,
                animationSpec = tween(
                    durationMillis = 100,
                )
            )
        } else {
            animate.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 100,
                )
            )
        }
    }
    //</editor-fold>

    //<editor-fold desc="定义修饰列表">
    // 定义UI基础样式
    val modifier = Modifier
        .scale(animate.value)
        .width(w)
        .height(h)
        .border(
            width = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) 0.dp else AppDesign.dp_2,
            color = if (isPressed) ThemeColor else Color(0xFFD2D2D2),
            shape = RoundedCornerShape(AppDesign.dp_20)
        )
        .background(
            color = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) ThemeColor else Color.Transparent,
            shape = RoundedCornerShape(AppDesign.dp_20)
        )
    // 定义手势
    val gesture = Modifier.pointerInput(isEnable) {
        // pointerInput is keyed on isEnable, so this block restarts when it changes. For a
        // disabled connect key the block ends without a detector, so taps are ignored until it is
        // enabled again.
        if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
            if (isEnable) {
                // onPress keeps isPressed true until tryAwaitRelease returns on release or
                // cancellation; onTap fires only for a completed tap, so dragging off the key
                // restores the look without calling onClick.
                detectTapGestures(
                    onPress = { _ ->
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = {
                        onClick(btn)
                    }
                )
            }
        } else {
            detectTapGestures(
                onPress = { _ ->
                    isPressed = true
                    tryAwaitRelease()
                    isPressed = false
                },
                onTap = {
                    onClick(btn)
                }
            )
        }
    }
    //</editor-fold>

    //<editor-fold desc="定义自定义UI">
    Box(
        modifier = modifier.then(gesture),
        contentAlignment = Alignment.Center
    ) {
        when (btn.type) {
            // The delete icon swaps between its selected and unselected drawables with isPressed.
            KeyboardPressEnum.PRESS_DELETE -> {
                Image(
                    painter = painterResource(
                        if (isPressed) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons,
                    ),
                    modifier = Modifier
                        .width(AppDesign.dp_40)
                        .height(AppDesign.dp_30),
                    contentDescription = ""
                )
            }

            // The connect label dims to 30% alpha when disabled, on top of the overlay drawn
            // below.
            KeyboardPressEnum.PRESS_CONNECT -> {
                Text(
                    text = resources.getString(R.string.link_host_btn),
                    style = TextStyle(
                        color = if (isEnable) Color.White else Color.White.copy(alpha = 0.3f),
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.W500
                    )
                )
            }

            else -> {
                Text(
                    text = btn.text,
                    style = TextStyle(
                        color = if (isPressed) ThemeColor else Color.Black,
                        fontSize = AppDesign.sp_40,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        // Composed last in the Box, so the translucent white layer covers the key's content and
        // signals the disabled state.
        if (!isEnable) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = Color.White.copy(alpha = 0.3f)
                    )
            )
        }
    }
    //</editor-fold>

}

/**
 * Displays the disconnect icon and the hint text that
 * indicate a lost connection with the server.
 * */
@Composable()
fun BoxScope.DisconnectCard() {
    val mainVM = LocalMainViewModel.current
    val resource = mainVM.resources

    // Centred in the parent Box with the same stack as the other placeholders: 60 dp icon, 20 dp
    // gap, 28 sp white text.
    Column (modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(id = R.drawable.disconnect_icons),
            contentDescription = "",
            modifier = Modifier.size(60.dp))

        Spacer(modifier = Modifier.height(20.dp))

        val hintText = resource.value.getString(R.string.disconnect_hint_text)

        Text(
            text = hintText,
            style = TextStyle(Color.White, fontSize = 28.sp, fontWeight = FontWeight.W500)
        )
    }
}


/**
 * Force the content composable to use the exact density specified, it helps
 * to design and display composable UI elements consistently on different
 * devices. By default, the density is 1.0.
 * */
@Composable
fun CustomDensity(density: Density = Density(1f), content: @Composable () -> Unit) {
    // Density(1f) also sets font scale 1, so with the default both 1 dp and 1 sp become 1 px
    // inside content, whatever the device's display and font scale settings.
    CompositionLocalProvider(
        LocalDensity provides density,
        content = content,
    )
}


/**
 * A green label that shows the text **NEW**.
 * */
@Composable
fun AddDishLabel(modifier: Modifier = Modifier) {
    // Padding comes before the size and background, so the 16 dp gap above stays uncoloured and
    // the green area is exactly 65 by 26 dp.
    val color = Color(0xFF1EBC25)
    Box (modifier = modifier
        .padding(top = 16.dp)
        .width(65.dp)
        .height(26.dp)
        .background(color),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "NEW", style = TextStyle(Color.White, 20.sp, fontWeight = FontWeight.Bold))
    }
}

// iOS-style switch widget: a rounded track whose thumb slides according to the checked state.
@Composable
fun IosSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checkedColor: Color = ThemeColor,
    uncheckedColor: Color = Color(0xFFE9E9EA),
    thumbColor: Color = Color.White
) {
    // Thumb position ratio; the unchecked position keeps a small inset from the start edge
    val translationRatio by animateFloatAsState(
        targetValue = if (checked) 1f else 0.1f,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        )
    )

    // Stateless: a click calls onCheckedChange with the inverted value, and the thumb only moves
    // once the caller passes the new checked back. indication null means no ripple; enabled false
    // blocks clicks but keeps the colours.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(AppDesign.dp_100))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled
            ) {
                onCheckedChange(!checked)
            }
            .background(
                if (checked) checkedColor else uncheckedColor, RoundedCornerShape(16.dp)
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // The offset is translationRatio times 42 divided by AppDesign.scaleDensity, in dp.
        // Example: with a scaleDensity of 2, checked gives 21 dp and unchecked 2.1 dp, animated
        // over 300 ms. The track's width comes from modifier and must leave room for that offset
        // plus the dp_42 thumb.
        Box(
            modifier = Modifier
                .offset(x = (translationRatio * 42 / AppDesign.scaleDensity).dp)
                .size(AppDesign.dp_42)
                .background(
                    thumbColor, RoundedCornerShape(99.dp)
                )
        )
    }
}

// Number keypad: a grid of digit keys on the left, delete and connect keys on the right.
@Composable
fun NumberKeyboard(enabled: Boolean, onKeyPressed: (KeyboardPressBean) -> Unit) {
    // Thirteen keys, each remembered once per position. The left grid has rows 1-3, 4-6 and 7-9,
    // then the wide zero and the dot; the right column has delete and the tall connect key. Only
    // connect receives enabled; every other key is always active.
    val key1 = remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) }
    val key2 = remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) }
    val key3 = remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) }
    val key4 = remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) }
    val key5 = remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) }
    val key6 = remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) }
    val key7 = remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) }
    val key8 = remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) }
    val key9 = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) }
    val key0 = remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) }
    val keyDot = remember { KeyboardPressBean(".", KeyboardPressEnum.PRESS_NUMBER) }
    val keyDelete = remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    val keyConnect = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_CONNECT) }

    // Positional arguments: modifier, horizontal arrangement, then vertical alignment.
    Row(Modifier, Arrangement.Start, Alignment.Top) {
        Column(Modifier, Arrangement.spacedBy(AppDesign.dp_12), Alignment.Start) {
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key1, onClick = onKeyPressed)
                KeyButton(btn = key2, onClick = onKeyPressed)
                KeyButton(btn = key3, onClick = onKeyPressed)
            }
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key4, onClick = onKeyPressed)
                KeyButton(btn = key5, onClick = onKeyPressed)
                KeyButton(btn = key6, onClick = onKeyPressed)
            }
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key7, onClick = onKeyPressed)
                KeyButton(btn = key8, onClick = onKeyPressed)
                KeyButton(btn = key9, onClick = onKeyPressed)
            }
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key0, onClick = onKeyPressed)
                KeyButton(btn = keyDot, onClick = onKeyPressed)
            }
        }
        // The right column sits 12 dp from the grid, and the tall connect key spans the height of
        // the digit rows beside it.
        Column(Modifier.padding(start = AppDesign.dp_12), Arrangement.spacedBy(AppDesign.dp_10), Alignment.Start) {
            KeyButton(btn = keyDelete, onClick = onKeyPressed)
            // Positional order is isEnable, btn, onClick, so enabled gates this key alone.
            KeyButton(enabled, keyConnect, onKeyPressed)
        }
    }
}

// Keypad button with a press-scale animation; the connect key only reacts to taps while enabled.
@Composable
fun KeyButton(
    isEnable:Boolean = true,
    btn:KeyboardPressBean,
    onClick: (KeyboardPressBean) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    // Same behaviour as PinKeyButton, with the press flag held as a MutableState object read
    // through .value instead of a delegated var.
    val resources = LocalMainViewModel.current.resources
    val isPressed = remember { mutableStateOf(false) }
    // Remembered without a key on btn, so the size is fixed by the first btn composed at this
    // position.
    val width = remember {
        if(btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO){
            AppDesign.dp_372
        }else{
            AppDesign.dp_180
        }
    }
    val height = remember {
        if(btn.type == KeyboardPressEnum.PRESS_CONNECT){
            AppDesign.dp_324
        }else{
            AppDesign.dp_100
        }
    }
    val scaleAnimation = remember { Animatable(1f) }
    // Restarts on each press change and cancels the animation in flight, then scales from the
    // current value.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimation.animateTo(0.9f, animationSpec = tween(durationMillis = 100))
        } else {
            scaleAnimation.animateTo(1f, animationSpec = tween(durationMillis = 100))
        }
    }

    Box(
        modifier = Modifier
            .scale(scaleAnimation.value)
            .width(width)
            .height(height)
            .border(
                if(btn.type == KeyboardPressEnum.PRESS_CONNECT) 0.dp else AppDesign.dp_2,
                color = if (isPressed.value) ThemeColor else Color(0xFFD2D2D2),
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .background(
                if(btn.type == KeyboardPressEnum.PRESS_CONNECT) ThemeColor else Color.Transparent,
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .pointerInput(isEnable) {
                // Keyed on isEnable above, so this block restarts when it changes; a disabled
                // connect key installs no detector, while other keys ignore isEnable here and stay
                // tappable.
                if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                    if (isEnable) {
                        detectTapGestures(
                            onPress = {
                                isPressed.value = true
                                tryAwaitRelease()
                                isPressed.value = false
                            },
                            onTap = { onClick(btn) }
                        )
                    }
                } else {
                    detectTapGestures(
                        onPress = {
                            isPressed.value = true
                            tryAwaitRelease()
                            isPressed.value = false
                        },
                        onTap = { onClick(btn) }
                    )
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Same three looks as PinKeyButton: delete icon, dimmable connect label, or the digit text
        // coloured by press state.
        if (btn.type == KeyboardPressEnum.PRESS_DELETE) {
            Image(
                painter = painterResource(if (isPressed.value) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons),
                contentDescription = "",
                modifier = Modifier
                    .size(AppDesign.dp_40, AppDesign.dp_30)
            )
        } else if(btn.type == KeyboardPressEnum.PRESS_CONNECT){
            Text(
                text = resources.value.getString(R.string.link_host_btn),
                style = TextStyle(
                    color = if(!isEnable) Color.White.copy(alpha = 0.3f) else Color.White,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W500,
                )
            )
        } else {
            Text(
                text = btn.text,
                style = TextStyle(
                    color = if (isPressed.value) ThemeColor else Color.Black,
                    fontSize = AppDesign.sp_40,
                    fontWeight = FontWeight.W500,
                )
            )
        }

        // Composed after the content, so the translucent white layer sits on top of the disabled
        // key.
        if(!isEnable){
            Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.3f)))
        }
    }
}
