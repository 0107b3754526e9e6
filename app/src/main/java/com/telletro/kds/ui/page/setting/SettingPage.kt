/*
 * Builds the settings screen in Compose: a scaffold with a dark top bar for back navigation and
 * app-language choice, a fixed-width left menu, and a right pane that draws one settings page
 * picked by the model's selectIndexPage value. The pages read their values from SettingModel flows
 * through collectAsState and send user changes back through the model's update methods, so the
 * drawn state comes back from the model. Strings come from the resources held by the main view
 * model, and the top bar hands it a new locale through updateLocale. The dropdown pickers store
 * their row and menu widths as dp state and use the difference as the menu's x offset to
 * right-align it.
 */
package com.telletro.kds.ui.page.setting

import android.content.res.Resources
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.PrintDisabled
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.global.common.types.DishCountsSortType
import com.telletro.kds.global.kit
import com.telletro.kds.ui.dialog.ConfirmDialog
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.ThemeColor
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomDropMenuContent
import com.telletro.kds.ui.widget.CustomDropMenuContentOld
import com.telletro.kds.ui.widget.IosSwitch
import com.telletro.kds.ui.widget.modifier.stableClickable
import com.telletro.kds.util.BindToLifecycle
import com.telletro.kds.util.DeviceUtils
import kotlinx.coroutines.CoroutineScope

// Settings screen: saves the print theme through the lifecycle binding, then lays out
// the top bar and the settings body inside a scaffold.
@Composable
fun SettingPage(
    back: () -> Unit,
    navigateToIp: () -> Unit,
    navigateToPinCode: () -> Unit,
    model: SettingModel = viewModel()
) {
    // savePrintTheme runs on each pause of the hosting lifecycle. Picking a scheme in
    // BasicSettingPage only calls updatePrinterTheme, so this hook is the step on this screen that
    // calls the save.
    BindToLifecycle(onPause = {model.savePrintTheme()})
    // The light grey container colour shows between the white cards of each page and beside the
    // white left menu.
    Scaffold(
        topBar = { SettingTopBar(model,back) },
        containerColor = Color(0xFFEAEBED)
    ) { paddingValues ->
        SettingBody(
            Modifier.padding(paddingValues),
            model,
            navigateToIp,
            navigateToPinCode
        )
    }
}

// Current version page: a column with the version, device identity
// and an exit button that presses with a scale animation.
@Composable
fun CurrentVersionPage(
    settingModel: SettingModel,
    navigateToPinCode: () -> Unit,
) {
    // Strings on this page come from the resources held by the main view model. The top bar
    // replaces them through updateLocale when the language changes.
    val resources = LocalMainViewModel.current.resources.value

    // 退出登录按钮
    val isPressed = remember { mutableStateOf(false) }
    // Scale of the exit button, starting at full size. The gesture watcher below flips isPressed,
    // and the effect animates this value.
    val scaleAnimation = remember { Animatable(1f) }
    // The effect is keyed on isPressed, so each press or release cancels the running animation. It
    // then starts a new 100 ms tween from the current scale, shrinking to 0.9 on press and
    // returning to 1 on release.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimation.animateTo(0.9f, animationSpec = tween(100))
        } else {
            scaleAnimation.animateTo(1f, animationSpec = tween(100))
        }
    }

    // Section title, two white info rows and the exit button, stacked from the top left.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = resources.getString(R.string.other_set_text),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        //系统版本信息
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_10)
                )
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.current_version_set_text),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
            // The version label is a fixed string followed by the min_host_version_set_text
            // resource. That resource is formatted with a single argument and wrapped in
            // full-width brackets.
            Text(
                text = "1.0.11（${
                    resources.getString(
                        R.string.min_host_version_set_text,
                        "3.8.34"
                    )
                }）",
                modifier = Modifier.padding(horizontal = AppDesign.dp_10),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
        }
        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        //序列号信息
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_10)
                )
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.item_head_device_sn),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
            // Shows the device name followed by its serial number in parentheses. Both are read
            // from DeviceUtils on every recomposition.
            Text(
                text = "${DeviceUtils.getDeviceName()}(${DeviceUtils.getSN()})",
                modifier = Modifier.padding(horizontal = AppDesign.dp_10),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
        }

        Spacer(modifier = Modifier.height(AppDesign.dp_40))

        // Scale comes first in the chain, so the background and label drawn after it shrink
        // together while pressed. A click calls exit() on the model before navigating to the PIN
        // code screen.
        Box(
            modifier = Modifier
                .scale(scaleAnimation.value)
                .width(AppDesign.dp_360)
                .height(AppDesign.dp_80)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_20)
                )
                .stableClickable(
                    onClick = {
                        settingModel.exit()
                        navigateToPinCode()
                    }
                )
                .pointerInput(Unit) {
                    // Runs once per gesture. A down sets isPressed, and waitForUpOrCancellation
                    // returns on release or on cancellation, so the pressed state is cleared
                    // either way.
                    awaitEachGesture {
                        // requireUnconsumed = false lets this watcher react to a down that another
                        // pointer handler on the box has already consumed. The scale effect
                        // therefore runs alongside the click handling instead of competing with
                        // it.
                        awaitFirstDown(requireUnconsumed = false)
                        isPressed.value = true
                        waitForUpOrCancellation()
                        isPressed.value = false
                    }
                }
                .align(Alignment.CenterHorizontally),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = resources.getString(R.string.exit_text),
                style = TextStyle(
                    color = Color(0xFFFF4A4A),
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.W600
                )
            )
        }
    }
}

/**
 * 语言设置界面ui
 *
 * */
@Composable
fun LanguageSettingPage(settingModel: SettingModel, density: Density = LocalDensity.current) {
    // Current Resources from the main view model. The option lists below are built from it.
    val resources = LocalMainViewModel.current.resources.value

    // Keyed on resources, so the labels are rebuilt when the resources change. Index 0 is single
    // language and index 1 is bilingual, matching languageTypeIndex.
    val languageList = remember(resources) {
        listOf(
            resources.getString(R.string.single_langugae_text),
            resources.getString(R.string.bilingual_text)
        )
    }
    // Open state of the language type menu. Its row toggles it, and a dismiss or a pick closes it.
    var isLanguageTypeExpand by remember { mutableStateOf(false) }
    // Model index into languageList. It must stay 0 or 1, because it indexes the two-entry list
    // directly.
    val languageTypeIndex by settingModel.languageTypeSelectIndex.collectAsState()

    // Built once while the page stays in composition. Index 0 holds the language_en name and index
    // 1 the language_cn name; languageFirstTypeIndex picks between them.
    val langueageNameList = remember {
        listOf(
            resources.getString(R.string.language_en),
            resources.getString(R.string.language_cn)
        )
    }
    var isLanguageFirstTypeExpand by remember { mutableStateOf(false) }
    val languageFirstTypeIndex by settingModel.languageFirstTypeSelectIndex.collectAsState()

    // 行宽与下拉菜单宽度，用于把下拉菜单对齐到行的右侧
    var rowWidth by remember { mutableStateOf(0.dp) }
    // Measured width of the language type menu. It is 0dp until the menu is first laid out, so the
    // first offset equals the whole row width.
    var languageTypeMenuWidth by remember { mutableStateOf(0.dp) }
    // Same measurement for the first-language menu. Both menus align against the shared rowWidth
    // as their right edge.
    var languageFirstTypeMenuWidth by remember { mutableStateOf(0.dp) }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Text(
            text = resources.getString(R.string.language_settings_text_normal),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
        ) {
            // Records the full card width into rowWidth. This one measurement also serves the
            // second row's menu, because both rows span the same card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged {
                        rowWidth = with(density) { it.width.toDp() }
                    }
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            isLanguageTypeExpand = !isLanguageTypeExpand
                        }
                        .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.language_type_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = languageList[languageTypeIndex],
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Image(
                            painter = painterResource(R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier.size(AppDesign.dp_40)
                        )
                    }
                }
                // The menu opens below the row and is moved right by rowWidth minus its own width,
                // so its right edge meets the row's right edge. For example, an 800dp row and a
                // 200dp menu give an x offset of 600dp.
                DropdownMenu(
                    expanded = isLanguageTypeExpand,
                    onDismissRequest = {
                        isLanguageTypeExpand = false
                    },
                    modifier = Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            // Updated after each size change, so the offset above is recomputed on
                            // the next recomposition. widthIn caps the menu at 440dp.
                            languageTypeMenuWidth = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(rowWidth - languageTypeMenuWidth, 0.dp),
                    containerColor = Color.White
                ) {
                    // The callback receives the picked index. It closes the menu before the model
                    // is updated.
                    CustomDropMenuContentOld(
                        options = languageList,
                        selectedIndex = languageTypeIndex
                    ) {
                        isLanguageTypeExpand = false
                        settingModel.updateLanguageTypeSelectIndex(it)

                    }

                }
            }
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7)
            )
            // This box records no width of its own. Its menu offset reuses rowWidth from the first
            // box.
            Box(
                modifier = Modifier
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            isLanguageFirstTypeExpand = !isLanguageFirstTypeExpand
                        }
                        .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // The label depends on the language type. With a single language the row is
                    // just the language; in bilingual mode it is called the first language.
                    Text(
                        text = resources.getString(if (languageTypeIndex == 0) R.string.language_text else R.string.first_language_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // languageFirstTypeIndex indexes langueageNameList directly, so it must be
                        // 0 or 1.
                        Text(
                            text = langueageNameList[languageFirstTypeIndex],
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Image(
                            painter = painterResource(R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier.size(AppDesign.dp_40)
                        )
                    }
                }
                // Right-aligned the same way as the type menu, using its own measured width
                // against the shared rowWidth.
                DropdownMenu(
                    expanded = isLanguageFirstTypeExpand,
                    onDismissRequest = {
                        isLanguageFirstTypeExpand = false
                    },
                    modifier = Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            languageFirstTypeMenuWidth = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(rowWidth - languageFirstTypeMenuWidth, 0.dp),
                    containerColor = Color.White
                ) {
                    CustomDropMenuContentOld(
                        options = langueageNameList,
                        selectedIndex = languageFirstTypeIndex
                    ) {
                        isLanguageFirstTypeExpand = false
                        // The picked index goes straight to the model. The secondary language row
                        // below follows it once the model's flow emits the new index.
                        settingModel.updateLanguageFirstTypeSelectIndex(it)
                    }

                }
            }
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7)
            )
            // The secondary language row animates in and out. It exists only while bilingual mode
            // (type index 1) is selected.
            AnimatedVisibility(visible = languageTypeIndex == 1) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(PaddingValues(horizontal = AppDesign.dp_20, vertical = AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.secondary_language_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (languageFirstTypeIndex == 0) langueageNameList[1] else langueageNameList[0],
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )

                        // Empty box in the place of the arrow icon used in the rows above, keeping
                        // the value text away from the right edge. This row has no menu to open.
                        Box(modifier = Modifier.width(40.dp))
                    }
                }

            }
        }
    }
}

@Composable // 字颜色
fun FontColorPage(
    settingModel: SettingModel
) {

    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources
    val resInstance = resources.value

    // Selected font size from the model: 0 is small, 1 medium and 2 large, matching the order of
    // sizeList.
    val fontSizeSelectIndex = settingModel.fontSizeSelectIndex.collectAsState()
    val sizeList = remember {
        listOf(
            resInstance.getString(R.string.small_text),
            resInstance.getString(R.string.medium_text),
            resInstance.getString(R.string.large_text)
        )
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = resInstance.getString(R.string.font_text),
            style = TextStyle(
                Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resInstance.getString(R.string.font_size_text),
                style = TextStyle(
                    Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            // selectableGroup marks the three options as one radio group for accessibility
            // services.
            Row(modifier = Modifier.selectableGroup(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                sizeList.forEachIndexed { index, s ->
                    val isSelected = index == fontSizeSelectIndex.value
                    // Each option row is the click target and has radio button semantics. A click
                    // sends the row's index to the model, and the selection drawn here comes only
                    // from fontSizeSelectIndex.
                    Row(
                        modifier = Modifier
                            .padding(end = AppDesign.dp_80)
                            .selectable(
                                selected = isSelected,
                                onClick = { settingModel.updateFontSizeSelectIndex(index) },
                                role = Role.RadioButton
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null, so the radio button takes no clicks of its own and the
                        // selectable row around it handles the tap.
                        RadioButton(
                            selected = index == fontSizeSelectIndex.value,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(
                                selectedColor = ThemeColor,
                                unselectedColor = Color(0xFF949494)
                            )
                        )
                        Spacer(modifier = Modifier.width(AppDesign.dp_10))
                        Text(
                            text = s,
                            style = TextStyle(
                                Color.Black,
                                fontSize = when(index){
                                    0 -> AppDesign.sp_22
                                    1 -> AppDesign.sp_28
                                    else -> AppDesign.sp_36
                                },
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(AppDesign.dp_40))
        Text(
            text = resInstance.getString(R.string.color_text),
            style = TextStyle(
                Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        // Colour legend row. The three swatch colours are fixed here, and nothing on this page
        // reads or changes them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = resInstance.getString(R.string.order_completed_text),
                    style = TextStyle(
                        Color.Black,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = Modifier.width(AppDesign.dp_20))
                Box(
                    modifier = Modifier
                        .width(AppDesign.dp_170)
                        .height(AppDesign.dp_30)
                        .background(Color(0xFF515167))
                )
            }
            Spacer(modifier = Modifier.width(AppDesign.dp_200))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = resInstance.getString(R.string.order_timeout_text),
                    style = TextStyle(
                        Color.Black,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = Modifier.width(AppDesign.dp_20))
                Box(
                    modifier = Modifier
                        .width(AppDesign.dp_170)
                        .height(AppDesign.dp_30)
                        .background(Color(0xFFFF7A00))
                )
            }
            Spacer(modifier = Modifier.width(AppDesign.dp_200))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = resInstance.getString(R.string.order_severe_time_out_text),
                    style = TextStyle(
                        Color.Black,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = Modifier.width(AppDesign.dp_20))
                Box(
                    modifier = Modifier
                        .width(AppDesign.dp_170)
                        .height(AppDesign.dp_30)
                        .background(Color(0xFFFF4A4A))
                )
            }
        }
    }
}

@Composable
fun OrderTimeoutSettingsPage(settingModel: SettingModel, density: Density = LocalDensity.current) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value

    //普通超时菜单
    val isTimeoutExpanded = remember {
        mutableStateOf(false)
    }

    // Normal timeout choices in minutes. timeOutSelectIndex from the model indexes this list, so
    // index 2 displays 15 followed by the mins_text string.
    val timeOutOptions = remember {
        listOf(5, 10, 15, 20, 30)
    }
    val timeOutSelectIndex = settingModel.timeOutSelectIndex.collectAsState()

    // 严重超时菜单
    val isSevereExpanded = remember {
        mutableStateOf(false)
    }

    val severeTimeOutOptions = remember {
        // Severe timeout choices in minutes. The -1 at index 0 is never shown as a number, because
        // index 0 is drawn as the not_set text in grey.
        listOf(-1, 45, 60, 75, 90)
    }
    val severeTimeOutSelectIndex = settingModel.severeTimeOutSelectIndex.collectAsState()

    // Width of the first row's box. It is the right edge that both menus on this page align to.
    val blockWidth = remember {
        mutableStateOf(0.dp)
    }
    // Measured width of the normal timeout menu; it is 0dp until the menu is first laid out.
    val timeoutLabelWidth = remember {
        mutableStateOf(0.dp)
    }
    // Measured width of the severe timeout menu; it is 0dp until the menu is first laid out.
    val severeLabelWidth = remember {
        mutableStateOf(0.dp)
    }

    Column(Modifier.fillMaxSize()) {
        Text(
            text = resources.getString(R.string.order_timeout_settings_text_normal),
            style = TextStyle(
                color = Color(0xFF000000),
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight(400),
            )
        )
        Spacer(Modifier.height(AppDesign.dp_20))

        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.White, shape = RoundedCornerShape(AppDesign.dp_10))
        ) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged {
                        // Both rows span the same card width, so this one measurement serves the
                        // offsets of both menus.
                        blockWidth.value =
                            with(density) {
                                it.width.toDp()
                            }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            isTimeoutExpanded.value = !isTimeoutExpanded.value
                        }
                        .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.time_out_text),
                        style = TextStyle(
                            color = Color(0xFF000000),
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Shows the chosen number of minutes followed by the localized minutes
                        // text.
                        Text(
                            text = "${timeOutOptions[timeOutSelectIndex.value]}${resources.getString(R.string.mins_text)}",
                            style = TextStyle(
                                color = Color(0xFF000000),
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Image(
                            painterResource(R.drawable.arrow_gray_right), "",
                            Modifier
                                .size(AppDesign.dp_40)
                        )
                    }
                }

                // The first two positional arguments are expanded and onDismissRequest. The offset
                // right-aligns the menu to the block: a 900dp block and a 150dp menu give x =
                // 750dp.
                DropdownMenu(
                    isTimeoutExpanded.value,
                    { isTimeoutExpanded.value = false },
                    Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            timeoutLabelWidth.value = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(blockWidth.value - timeoutLabelWidth.value, 0.dp),
                    containerColor = Color.White,
                ) {
                    // The options are the raw integers. The callback gets the picked index, closes
                    // the menu and then hands the index to the model.
                    CustomDropMenuContentOld(timeOutOptions, timeOutSelectIndex.value) {
                        isTimeoutExpanded.value = false
                        settingModel.updateTimeoutSelectIndex(it)
                    }
                }
            }
            HorizontalDivider(
                Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1), color = Color(0xFFD7D7D7)
            )
            // This box does not measure itself. Its menu reuses blockWidth from the first box.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            isSevereExpanded.value = !isSevereExpanded.value
                        }
                        .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = resources.getString(R.string.severe_time_out_text),
                        style = TextStyle(
                            color = Color(0xFF000000),
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Index 0 shows not_set_text in grey. Other indexes show minutes in black;
                        // for example, index 3 shows 75 followed by mins_text.
                        Text(
                            text = if (severeTimeOutSelectIndex.value == 0) resources.getString(R.string.not_set_text) else "${severeTimeOutOptions[severeTimeOutSelectIndex.value]}${resources.getString(R.string.mins_text)}",
                            style = TextStyle(
                                color = if (severeTimeOutSelectIndex.value == 0) Color(
                                    0xFF949494
                                ) else Color(0xFF000000),
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Image(
                            painterResource(R.drawable.arrow_gray_right), "",
                            Modifier
                                .size(AppDesign.dp_40)
                        )
                    }
                }

                DropdownMenu(
                    isSevereExpanded.value,
                    { isSevereExpanded.value = false },
                    Modifier
                        .widthIn(max = 440.dp)
                        .onSizeChanged {
                            severeLabelWidth.value = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(blockWidth.value - severeLabelWidth.value, 0.dp),
                    containerColor = Color.White,

                    ) {
                    // Picking the first entry stores index 0, which the row above then shows as
                    // not set.
                    CustomDropMenuContentOld(severeTimeOutOptions, severeTimeOutSelectIndex.value) {
                        isSevereExpanded.value = false
                        settingModel.updateSevereTimeoutSelectIndex(it)
                    }
                }
            }
        }

    }
}

@Composable
fun VoiceNotificationPage(
    settingModel: SettingModel
) {
    val resourcesState = LocalMainViewModel.current.resources
    val resources = resourcesState.value
    // The switch below is drawn from this model value. Its onCheckedChange only forwards the new
    // value to updateVoiceNotification.
    val switchState by settingModel.voiceNotificationChecked.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = resources.getString(R.string.voice_notification_text_normal),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(AppDesign.dp_10)
                )
                .padding(
                    PaddingValues(AppDesign.dp_20, AppDesign.dp_30)
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.new_order_voice_notification_text),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            IosSwitch(
                checked = switchState,
                onCheckedChange = {
                    settingModel.updateVoiceNotification(it)
                },
                modifier = Modifier
                    .width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }
    }
}

@Composable
fun RowScope.SettingTextField(
    value: String,
    modifier: Modifier = Modifier,
    settingModel: SettingModel,
    writeName: (String) -> Unit,
    saveDeviceName: () -> Unit,
) {
    // Resources used for the placeholder text, which is passed down to the content.
    val viewModel = LocalMainViewModel.current
    val strings = viewModel.resources.value
    // All container and indicator colours are transparent, so the decoration box draws neither a
    // filled background nor an underline behind the name.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent
    )
    // One requester is shared by the text field and the icon beside it, so the icon can move focus
    // into the field.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // The content's onFocusChanged sets this to whether the field is focused. It starts true until
    // a focus callback reports the real state.
    val isDeviceNameNotFoces = remember { mutableStateOf(true) }
    // Validity of the current name, from the model. Only a valid name is saved, whether by the
    // Done action or when the field loses focus.
    val deviceNameValid = settingModel.deviceNameValid.collectAsState()
    // Selection handles and the text highlight take the theme colour, with the highlight at 30%
    // alpha.
    CompositionLocalProvider(LocalTextSelectionColors provides TextSelectionColors(ThemeColor, ThemeColor.copy(alpha = .3F))) {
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
    // The icon follows the focus flag. While the field is focused it shows the delete icon and
    // clears the text through writeName(""). While unfocused it shows the edit icon and requests
    // focus, which then flips the flag through onFocusChanged.
    Image(
        painter = painterResource(id = if (isDeviceNameNotFoces.value) R.drawable.delete_icons else R.drawable.edit_icons),
        contentDescription = "",
        modifier = Modifier
            .size(40.dp)
            .stableClickable {
                if (isDeviceNameNotFoces.value) {
                    writeName("")
                } else {
                    focusRequester.requestFocus()
                }
            },
    )
}

/**
 * The device name field of SettingTextField. isDeviceNameNotFoces follows the field's focus: true
 * while it is focused (the icon beside it clears the name), false otherwise (the icon focuses it).
 * A valid name is saved on the Done action and when the field loses focus.
 */
@Composable
fun SettingTextFieldContent(
    modifier: Modifier,
    isDeviceNameNotFoces: MutableState<Boolean>,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    deviceNameValid: State<Boolean>,
    saveDeviceName: () -> Unit,
    focusManager: FocusManager,
    value: String,
    writeName: (String) -> Unit,
    colors: TextFieldColors,
    strings: Resources,
) {
    // Holds whether the field was focused at the previous focus callback. A save then happens only
    // on a real change from focused to unfocused, not on a callback that reports unfocused from
    // the start.
    val wasFocused = remember { mutableStateOf(false) }
    // An edit is accepted only if its trimmed text is at most 200 characters; otherwise it is
    // dropped and the shown value stays as it was. For example, 200 letters plus trailing spaces
    // are accepted, but 201 letters are not.
    BasicTextField(
        value = value,
        onValueChange = { text ->
            if (text.trim().length <= 200) writeName(text)
        },
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged {
                // Saves a valid name on the change from focused to unfocused, such as when the
                // page's blank-area click clears focus. Both flags are written after this check,
                // so the check compares against the previous state.
                if (wasFocused.value && !it.isFocused && deviceNameValid.value) saveDeviceName()
                wasFocused.value = it.isFocused
                isDeviceNameNotFoces.value = it.isFocused
            },
        singleLine = true,
        textStyle = TextStyle(Color.Black, AppDesign.sp_28, FontWeight.W500, textAlign = TextAlign.End),
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            if (deviceNameValid.value) {
                // Done saves a valid name first, then drops focus and hides the keyboard. With an
                // invalid name nothing happens and the keyboard stays up.
                saveDeviceName()
                focusManager.clearFocus()
                keyboardController?.hide()
            }
        }),
        cursorBrush = SolidColor(Color.Black),
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = remember { MutableInteractionSource() },
                placeholder = {
                    Text(
                        text = strings.getString(R.string.device_name_hint_text),
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle(Color(0xFF949494), AppDesign.sp_28, FontWeight.W500, textAlign = TextAlign.End)
                    )
                },
                colors = colors,
                contentPadding = TextFieldDefaults.contentPaddingWithLabel(0.dp, 0.dp, 0.dp, 0.dp),
            )
        }
    )
}

@Composable
fun SettingItem(value: String, selected: Boolean, changeSelectIndexPage: () -> Unit) {
    // clickable comes before padding, so the whole 100-unit row takes the tap, not just the text.
    // The selected item gets the theme background, white text and a deeper start inset (dp_40
    // rather than dp_30).
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppDesign.dp_100)
            .background(if (selected) ThemeColor else Color.Transparent)
            .clickable { changeSelectIndexPage() }
            .padding(start = if (selected) AppDesign.dp_40 else AppDesign.dp_30),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = value,
            style =
                TextStyle(
                    color = if (selected) Color.White else Color.Black,
                    fontSize = AppDesign.sp_22,
                    fontWeight = FontWeight.W500
                )
        )
    }
}

@Composable
fun ColumnScope.SettingItems(settingModel: SettingModel) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value

    // The menu order is not the index order: the items run 0, 8, 1, 6, 7, 2, 3, 4, 5. Each item's
    // index must match the branch in SettingBody that draws its page.
    val state = settingModel.selectIndexPage.collectAsState()
    // Index 0 opens BasicSettingPage, the one page that can navigate to the IP screen.
    SettingItem(
        resources.getString(R.string.basic_settings_text),
        selected = state.value == 0
    ) { settingModel.updatePageSelectIndex(0) }
    // Index 8 opens SyncPage.
    SettingItem(
        resources.getString(R.string.head_setting_sync),
        selected = state.value == 8
    ) { settingModel.updatePageSelectIndex(8) }
    // Index 1 opens VoiceNotificationPage.
    SettingItem(
        resources.getString(R.string.voice_notification_text),
        selected = state.value == 1
    ) { settingModel.updatePageSelectIndex(1) }
    // Index 6 opens OrderShowPage.
    SettingItem(
        resources.getString(R.string.item_order_show_settings),
        selected = state.value == 6
    ) { settingModel.updatePageSelectIndex(6) }

    // Index 7 opens OrderShowDishCounts.
    SettingItem(
        resources.getString(R.string.item_order_show_dish_counts),
        selected = state.value == 7
    ) { settingModel.updatePageSelectIndex(7) }

    // Index 2 opens OrderTimeoutSettingsPage.
    SettingItem(
        resources.getString(R.string.order_timeout_settings_text),
        selected = state.value == 2
    ) { settingModel.updatePageSelectIndex(2) }
    // Index 3 opens FontColorPage.
    SettingItem(
        resources.getString(R.string.font_color_text),
        selected = state.value == 3
    ) { settingModel.updatePageSelectIndex(3) }

    // Index 4 opens LanguageSettingPage.
    SettingItem(
        resources.getString(R.string.language_settings_text),
        selected = state.value == 4
    ) { settingModel.updatePageSelectIndex(4)}

    // Index 5 opens CurrentVersionPage, which also holds the exit button.
    SettingItem(
        resources.getString(R.string.current_version_set_text),
        selected = state.value == 5
    ) { settingModel.updatePageSelectIndex(5)}
}

/**
 * Top-level layout for settings screen.
 * Contains left menu and right content area which shows
 * the page selected by `selectIndexPage` from the `SettingModel`.
 */
@Composable
fun SettingBody(
    modifier:Modifier ,
    settingModel:SettingModel,
    navigateToIp:()->Unit,
    navigateToPinCode:()->Unit
) {
    // current selected page index coming from `SettingModel`
    val selectIndex = settingModel.selectIndexPage.collectAsState()
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Left navigation area: fixed width, menu items come from `SettingItems`.
        Column(
            modifier = Modifier
                .width(AppDesign.dp_240)
                .fillMaxHeight()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // populate left menu items; handled by SettingItems composable
            SettingItems(settingModel)
        }
        // Right content area: render currently selected page based on selectIndex
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_40)),
            contentAlignment = Alignment.TopStart){
            // map numeric selection to composable page
            when(selectIndex.value) {
                // Only the basic page receives navigateToIp, and only the version page receives
                // navigateToPinCode.
                0 -> BasicSettingPage(settingModel,navigateToIp)
                1 -> VoiceNotificationPage(settingModel)
                2 -> OrderTimeoutSettingsPage(settingModel)
                3-> FontColorPage(settingModel)
                4-> LanguageSettingPage(settingModel)
                5 -> CurrentVersionPage(settingModel, navigateToPinCode)
                6 -> OrderShowPage(settingModel)
                7->OrderShowDishCounts(settingModel)
                // Any index outside 0..8 leaves the right pane empty.
                8 -> SyncPage(settingModel)
                else -> {}
            }
        }
    }

}

// Top bar of the setting page: title, back button and language dropdown.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingTopBar(
    settingModel: SettingModel,
    back:() -> Unit,
    scope: CoroutineScope = rememberCoroutineScope(),
) {
    val mainViewModel = LocalMainViewModel.current
    // Resources from the main view model, used for the title and for the two language labels.
    val context = mainViewModel.resources.value
    var expanded by remember { mutableStateOf(false) }
    // Built once while the bar stays in composition. Index 0 is the English label and index 1 the
    // Chinese one, matching the values passed to saveSpLocal.
    val options = remember { listOf(context.getString(R.string.language_en), context.getString(R.string.language_cn)) }
    // The initial value comes from spLocal when the bar first composes. After that, a pick writes
    // the new index both here and to the model.
    var selectedIndex by remember { mutableIntStateOf(settingModel.spLocal) }
    var triggerRect by remember { mutableStateOf(Rect.Zero) }

    CenterAlignedTopAppBar(
        title = {
            Box(Modifier.fillMaxHeight(),contentAlignment = Alignment.Center) {
                Text(
                    text = context.getString(R.string.app_setting_text),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.W600
                    )
                )
            }
        },
        modifier = Modifier.height(AppDesign.dp_68),
        navigationIcon = {
            Row(Modifier.size(68.dp).stableClickable(minInterval = 500L, onClick = { back() }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The back icon fills the 68dp row, and a 1-unit black divider follows it on the
                // right.
                Icon(
                    painter = painterResource(id = R.drawable.ic_setting_back),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    tint = Color.White
                )
                VerticalDivider(Modifier.width(AppDesign.dp_1).fillMaxHeight(), color = Color.Black)
            }
        },
        actions = {
            Box {
                // Tapping the current language toggles the dropdown. The row's window bounds are
                // written into triggerRect on each placement.
                Row(Modifier
                    .onGloballyPositioned { coordinates ->
                        triggerRect = coordinates.boundsInWindow()
                    }
                    .clickable { expanded = !expanded },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    VerticalDivider(Modifier.width(AppDesign.dp_1).fillMaxHeight(), color = Color.Black)
                    // Label of the selected language: index 0 English, index 1 Chinese.
                    Text(
                        text = options[selectedIndex],
                        modifier = Modifier.padding(start = AppDesign.dp_40),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.W600
                        )
                    )
                    Icon(
                        painter = painterResource(id = R.drawable.setting_drop_icon),
                        contentDescription = "",
                        tint = Color.White
                    )
                }
                // The menu is a fixed 165dp wide and shifted 20dp left from its anchor box.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier.width(165.dp),
                    offset = DpOffset((-20).dp, 0.dp),
                    containerColor = Color.White){
                    // The option matching selectedIndex gets a grey background and bold purple
                    // text; the others get white and regular grey text.
                    options.forEachIndexed { idx, label ->
                        Box(
                            Modifier.fillMaxWidth()
                                .background(if(idx == selectedIndex) Color(0xFFEAEAEA) else Color.White)
                                .padding(
                                    horizontal = AppDesign.dp_24,
                                    vertical = AppDesign.dp_12
                                )
                        ){
                            // Only the icon-and-label row inside the padded box is clickable, not
                            // the padding around it.
                            Row(modifier = Modifier.wrapContentSize().clickable {
                                // The switch runs in this order: update the local index, close the
                                // menu, persist the choice with saveSpLocal, build the locale,
                                // call updateSystemLanguage, then hand the locale to the main view
                                // model.
                                selectedIndex = idx
                                expanded = false
                                var newLang: String
                                // Index 1 maps to "zh" and is saved as 1; any other index maps to
                                // "en" and is saved as 0. Picking the second entry therefore
                                // yields Locale("zh").
                                if (selectedIndex == 1) {
                                    newLang = "zh"
                                    settingModel.saveSpLocal(1)
                                } else {
                                    newLang = "en"
                                    settingModel.saveSpLocal(0)
                                }
                                val locale = when (newLang) {
                                    "en" -> java.util.Locale("en")
                                    "zh" -> java.util.Locale("zh")
                                    else -> java.util.Locale("en")
                                }
                                //切换APP的语言
                                settingModel.updateSystemLanguage(selectedIndex)
                                // Passes the locale to the main view model, whose resources the
                                // settings pages read for their strings.
                                mainViewModel.updateLocale(locale)
                            }
                                .padding(start = AppDesign.dp_12),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.setting_drop_icon),
                                    contentDescription = "",
                                    tint = Color(0xFFD4D4D4)
                                )
                                Text(text = label, modifier = Modifier.padding(start = AppDesign.dp_20),
                                    style = TextStyle(
                                        color = if(idx == selectedIndex) Color(0xFF6632F4) else Color(0xFF8C8C8C),
                                        fontSize = AppDesign.sp_24,
                                        fontWeight = if(idx == selectedIndex) FontWeight.Bold else FontWeight.Normal
                                    ))}
                        }
                    }
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color(0xFF1E1E1E))
    )
}

// Settings section for dish counts: the show switch, the position picker and the sort picker,
// each picker with its dropdown menu aligned to the right edge of its row.
@Composable
fun OrderShowDishCounts(settingModel: SettingModel, density: Density = LocalDensity.current) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    val isShowDishCounts by settingModel.isShowDishCounts.collectAsState()
    val showDishCountsPositionExpanded = remember { mutableStateOf(false) }
    // String ids of the two positions. showDishCountsPosition from the model indexes this list, so
    // 0 shows the left label and 1 the right label.
    val showDishCountsPositionMenus = remember {
        listOf(
            R.string.label_show_dish_counts_position_left,
            R.string.label_show_dish_counts_position_right,
        )
    }
    val showDishCountsPosition by settingModel.showDishCountsPosition.collectAsState()
    val showDishCountsSortTypeExpanded = remember { mutableStateOf(false) }
    // All sort types in declaration order. When the menu draws its selection, indexOf finds the
    // model's current type in this list.
    val showDishCountsSortTypeMenus = remember { DishCountsSortType.entries.toList() }
    val dishCountsSortType by settingModel.dishCountsSortType.collectAsState()

    // Width of the position row's box. The sort row's box writes the same state, and since both
    // fill the card width they record the same value, which both menus use as their right edge.
    val showDishCountsPositionBtnWidth = remember { mutableStateOf(0.dp) }
    // Width of the position menu; it is 0dp until the menu is first measured. The menu's x offset
    // is the row width minus this width.
    val showDishCountsPositionMenuWidth = remember { mutableStateOf(0.dp) }
    // Width of the sort menu, used the same way for its offset.
    val showDishCountsSortTypeMenuWidth = remember { mutableStateOf(0.dp) }
    Column(Modifier.fillMaxSize()) {
        Text(
            text = resources.getString(R.string.title_order_show_dish_counts),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400,
            ),
        )

        Spacer(Modifier.height(AppDesign.dp_20))

        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10)),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(
                    PaddingValues(
                        horizontal = AppDesign.dp_20,
                        vertical = AppDesign.dp_30
                    )
                ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = resources.getString(R.string.title_order_show_dish_counts),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // Flipping the switch only forwards the value to updateShowDishCounts. The drawn
                // state comes back from the model's flow.
                IosSwitch(
                    checked = isShowDishCounts,
                    onCheckedChange = { settingModel.updateShowDishCounts(it) },
                    modifier = Modifier
                        .width(AppDesign.dp_88)
                        .height(AppDesign.dp_48),
                )
            }
            HorizontalDivider(
                Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7),
            )
            // Writes the card width for the position menu's offset.
            Box(Modifier.fillMaxWidth().onSizeChanged {
                showDishCountsPositionBtnWidth.value = with(density) {
                    it.width.toDp()
                }
            }) {
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = {
                        showDishCountsPositionExpanded.value = !showDishCountsPositionExpanded.value
                    }).padding(
                        PaddingValues(
                            horizontal = AppDesign.dp_20,
                            vertical = AppDesign.dp_30
                        )
                    ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = resources.getString(R.string.title_show_dish_counts_position),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The stored position is an index into the string id list, resolved to
                        // text here.
                        Text(
                            text = resources.getString(showDishCountsPositionMenus[showDishCountsPosition]),
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        Image(
                            painter = painterResource(id = R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier.size(AppDesign.dp_40),
                        )
                    }
                }
                // The menu is kept between 100dp and 440dp wide. Once measured, an 800dp row and a
                // 120dp menu give an x offset of 680dp, which puts the menu's right edge at the
                // row's right edge.
                DropdownMenu(
                    modifier = Modifier.widthIn(
                        min = 100.dp,
                        max = 440.dp,
                    ).onSizeChanged {
                        showDishCountsPositionMenuWidth.value = with(density) {
                            it.width.toDp()
                        }
                    },
                    expanded = showDishCountsPositionExpanded.value,
                    onDismissRequest = { showDishCountsPositionExpanded.value = false },
                    offset = DpOffset(
                        showDishCountsPositionBtnWidth.value - showDishCountsPositionMenuWidth.value,
                        0.dp
                    ),
                    containerColor = Color.White,
                ) {
                    // The options are string ids. getOptionText resolves each one for display, and
                    // getOptionSelectedIndex reads the current position each time it is called, so
                    // the highlight follows the model.
                    CustomDropMenuContent(
                        options = showDishCountsPositionMenus,
                        textAlign = TextAlign.Center,
                        getOptionSelectedIndex = { showDishCountsPosition },
                        getOptionText = { resources.getString(it) },
                        onOptionSelected = {
                            showDishCountsPositionExpanded.value = false
                            settingModel.updateShowDishCountsPosition(it)
                        },
                    )
                }
            }
            HorizontalDivider(
                Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7),
            )
            // Writes the same width state as the position box above.
            Box(Modifier.fillMaxWidth().onSizeChanged {
                showDishCountsPositionBtnWidth.value = with(density) {
                    it.width.toDp()
                }
            }) {
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = {
                        showDishCountsSortTypeExpanded.value = !showDishCountsSortTypeExpanded.value
                    }).padding(
                        PaddingValues(
                            horizontal = AppDesign.dp_20,
                            vertical = AppDesign.dp_30
                        )
                    ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = resources.getString(R.string.title_dish_counts_sort),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each sort type carries its own label string id, shown here for the
                        // current type.
                        Text(
                            text = resources.getString(dishCountsSortType.label),
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        Image(
                            painter = painterResource(id = R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier.size(AppDesign.dp_40),
                        )
                    }
                }
                // Uses the same width limits as the position menu, and its offset is also taken
                // from the shared row width.
                DropdownMenu(
                    modifier = Modifier.widthIn(
                        min = 100.dp,
                        max = 440.dp,
                    ).onSizeChanged {
                        showDishCountsSortTypeMenuWidth.value = with(density) {
                            it.width.toDp()
                        }
                    },
                    expanded = showDishCountsSortTypeExpanded.value,
                    onDismissRequest = { showDishCountsSortTypeExpanded.value = false },
                    offset = DpOffset(
                        showDishCountsPositionBtnWidth.value - showDishCountsSortTypeMenuWidth.value,
                        0.dp
                    ),
                    containerColor = Color.White,
                ) {
                    // The options are the enum entries themselves, and indexOf gives the current
                    // type's position among them. The menu closes before the picked option is
                    // passed to updateDishCountsSortType.
                    CustomDropMenuContent(
                        options = showDishCountsSortTypeMenus,
                        textAlign = TextAlign.Center,
                        getOptionSelectedIndex = { showDishCountsSortTypeMenus.indexOf(dishCountsSortType) },
                        getOptionText = { resources.getString(it.label) },
                        onOptionSelected = {
                            showDishCountsSortTypeExpanded.value = false
                            settingModel.updateDishCountsSortType(it)
                        },
                    )
                }
            }
        }
    }
}

@Composable
fun BasicSettingPage(
    settingModel: SettingModel,
    navigateToIp: () -> Unit,
    density: Density = LocalDensity.current
) {
    val resources = LocalMainViewModel.current.resources.value

    val ipAddress by settingModel.ipAddress.collectAsState()
    val deviceName by settingModel.deviceName.collectAsState()
    // When false, the device name row shows an error line and the text field does not save.
    val deviceNameValid by settingModel.deviceNameValid.collectAsState()

    // The scheme list and the current scheme, both from the model. The current scheme's name fills
    // the anchor, and its index in the list marks the selection.
    val printThemeList by settingModel.printThemeList.collectAsState()
    val printTheme by settingModel.printTheme.collectAsState()
    // Sets the IP row's colours: a green dot and black text while true, a red dot and red text
    // while false.
    val isConnecting by settingModel.isConnecting.collectAsState()

    var isPrintThemeExpanded by remember { mutableStateOf(false) }
    // Width of the print scheme anchor box, the right edge its menu aligns to.
    var anchorWidthDp by remember { mutableStateOf(0.dp) }
    var menuWidthDp by remember { mutableStateOf(0.dp) }
    // Full page height, set by the outer column's onSizeChanged. It is used to work out how much
    // room is left below the print scheme anchor.
    var pageHeightDp by remember { mutableStateOf(0.dp) }
    // Room left below the anchor, computed in the anchor's onGloballyPositioned. The menu's height
    // cap takes a further 70dp off it.
    var dropMenuHeightDp by remember { mutableStateOf(0.dp) }
    // 获取 InteractionSource
    val interactionSource = remember { MutableInteractionSource() }
    // 获取 FocusManager
    val focusManager = LocalFocusManager.current

    // The column also takes taps on blank areas. Clearing focus there makes the device name field
    // lose focus, which saves a valid name through the field's onFocusChanged.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                // Recomputed on any resize of the page, so the available menu height follows
                // layout changes.
                pageHeightDp = with(density) { it.height.toDp() }
            }
            // 点击空白区域清除焦点
            .clickable(
                interactionSource = interactionSource,
                indication = null,  // 移除点击动画效果
                onClick = {
                    focusManager.clearFocus()
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = resources.getString(R.string.basic_settings_text_normal),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.Normal
            )
        )

        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color.White, shape = RoundedCornerShape(AppDesign.dp_10))

        ) {
            // first
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(vertical = AppDesign.dp_30, horizontal = AppDesign.dp_20),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label column and the field row split the width equally. The parent Row's
                // IntrinsicSize.Min height lets the field row's fillMaxHeight match the label
                // column, which grows when the error line appears.
                Column(
                    modifier = Modifier
                        .weight(1F)
                        .wrapContentHeight()
                ) {
                    Text(
                        text = resources.getString(R.string.device_name_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )

                    // The error text appears under the label only while the model reports the name
                    // as invalid.
                    if (!deviceNameValid) {
                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = resources.getString(R.string.device_initialization_error_text),
                            modifier = Modifier
                                .align(Alignment.Start),
                            style = TextStyle(
                                color = Color(0xFFFF4A4A),
                                fontSize = AppDesign.sp_22,
                                fontWeight = FontWeight.Normal
                            )
                        )
                    }
                }

                Spacer(modifier = Modifier.width(50.dp))

                Row(
                    modifier = Modifier
                        .weight(1F)
                        .fillMaxHeight(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Typing goes to writeDeviceName. The save lambda runs on Done or when focus
                    // is lost, and stores the trimmed name through the account settings.
                    SettingTextField(
                        deviceName,
                        Modifier
                            .weight(1F)
                            .fillMaxHeight(),
                        settingModel,
                        {
                            settingModel.writeDeviceName(it)
                        },
                        {
                            // deviceName is read when the lambda runs, so the latest collected
                            // value is saved without its leading and trailing whitespace: " Grill
                            // 1 " is stored as "Grill 1".
                            kit().account().settings.setDeviceName(deviceName.trim())
                        })
                }
            }

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The whole IP row navigates to the IP screen; the address is only
                        // displayed here.
                        navigateToIp()
                    }
                    .padding(
                        vertical = AppDesign.dp_30,
                        horizontal = AppDesign.dp_20
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = resources.getString(R.string.ip_address_set_text),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.Bold
                    )
                )

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Status dot: red while not connecting, green otherwise. The 99dp corner
                    // radius turns the 12-unit square into a circle.
                    Box(
                        modifier = Modifier
                            .size(AppDesign.dp_12)
                            .background(
                                if (!isConnecting) Color(0xFFFF4A4A) else Color(
                                    0xFF4EBE3F
                                ), shape = RoundedCornerShape(99.dp)
                            )
                    )

                    Spacer(modifier = Modifier.width(10.dp))

                    Text(
                        text = ipAddress,
                        style = TextStyle(
                            color = if (!isConnecting) Color(0xFFFF4A4A) else Color.Black,
                            fontSize = AppDesign.sp_28,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Image(
                        painter = painterResource(id = R.drawable.arrow_gray_right),
                        contentDescription = "",
                        modifier = Modifier
                            .size(AppDesign.dp_40)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        // The available menu height is the page height minus the anchor's bottom edge in page
        // coordinates. For example, a 1000dp page and an anchor at y 400dp that is 100dp tall
        // leave 500dp. Both values start at 0dp and only become meaningful after the first layout
        // pass.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged {
                    // 获取锚点的宽度
                    anchorWidthDp = with(density) { it.width.toDp() }
                }
                .onGloballyPositioned { coordinates ->
                    // 根据锚点在页面中的位置计算下拉菜单可用高度
                    dropMenuHeightDp = pageHeightDp - with(density) {
                        (coordinates.positionInParent().y + coordinates.size.height).toDp()
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // 触发菜单的按钮
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color.White, shape = RoundedCornerShape(AppDesign.dp_10))
                    .stableClickable {
                        // Tapping the print scheme card toggles its menu.
                        isPrintThemeExpanded = !isPrintThemeExpanded
                    }
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = AppDesign.dp_18, horizontal = AppDesign.dp_20),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1F)
                    ) {
                        Text(
                            text = resources.getString(R.string.print_scheme_text),
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Bold
                            )
                        )

                        Spacer(modifier = Modifier.height(AppDesign.dp_6))

                        Text(
                            text = resources.getString(R.string.print_scheme_hint_text),
                            style = TextStyle(
                                color = Color.Black,
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Normal
                            )
                        )
                    }

                    Spacer(modifier = Modifier.width(120.dp))

                    Row(
                        modifier = Modifier
                            .weight(1F),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null scheme name falls back to the select_print_schemes_text prompt.
                        // The text is grey whenever the scheme id is empty and black otherwise.
                        Text(
                            text = printTheme.name ?: resources.getString(R.string.select_print_schemes_text),
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = TextStyle(
                                color = if ((printTheme.id).isNotEmpty()) Color.Black else Color(
                                    0xFF949494
                                ),
                                fontSize = AppDesign.sp_28,
                                fontWeight = FontWeight.Medium
                            )
                        )
                        Image(
                            painter = painterResource(id = R.drawable.arrow_gray_right),
                            contentDescription = "",
                            modifier = Modifier
                                .size(AppDesign.dp_40)
                        )
                    }
                }
            }

            // offset 偏移数值
            val x = anchorWidthDp - menuWidthDp          // 右对齐
            // No vertical shift, so the menu opens directly below the anchor.
            val y = 0.dp

            // 下拉菜单
            DropdownMenu(
                expanded = isPrintThemeExpanded,
                onDismissRequest = { isPrintThemeExpanded = false },
                modifier = Modifier
                    .widthIn(max = 440.dp)
                    .onSizeChanged {
                        // 获取下拉菜单的宽度
                        menuWidthDp = with(density) { it.width.toDp() }
                    },
                offset = DpOffset(x, y),  // 通过 offset 调整弹窗位置
                containerColor = Color.White
            ) {
                // Height cap passed to the menu content: the room below the anchor minus 70dp.
                // With 500dp left below the anchor, the list may grow to 430dp.
                val customMaxHeight = dropMenuHeightDp - (70.dp) // 动态设置最大高度

                CustomDropMenuContentOld(
                    printThemeList,
                    printThemeList.indexOf(printTheme),
                    customMaxHeight
                ) {
                    isPrintThemeExpanded = false
                    // An index outside the list falls back to a new default PrintSchemeEntity
                    // instead of throwing.
                    settingModel.updatePrinterTheme(printThemeList.getOrNull(it) ?: PrintSchemeEntity())
                }
            }
        }
    }
}

// Order display settings: a title and three labelled switches.

@Composable
fun OrderShowPage(settingModel: SettingModel) {

    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    // Three model flags, one per switch. Each switch forwards changes to its own update method and
    // draws whatever the model emits.
    val isTableNameChecked by
    settingModel.isShowOrderTableNameChecked.collectAsState()
    val isWaiterChecked  by
    settingModel.isShowOrderWaiterChecked.collectAsState()
    val isShowOrderAddTimeChecked  by
    settingModel.isShowOrderAddtimeChecked.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier,
            text = resources.getString(R.string.title_order_show_settings),
            style = TextStyle(
                color = Color.Black,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.W400
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))

        // One modifier chain reused by all three rows, so they share width, the white rounded
        // background and padding.
        val rowModifier = Modifier
            .fillMaxWidth()
            .background(
                Color.White,
                RoundedCornerShape(AppDesign.dp_10)
            )
            .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30))

        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.order_show_settings_tablename),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            IosSwitch(
                checked = isTableNameChecked,
                onCheckedChange = { bool ->
                    settingModel.updateShowOrderTableName(bool)
                },
                Modifier
                    .width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }

        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.order_show_settings_waiter),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            IosSwitch(
                checked = isWaiterChecked,
                onCheckedChange = { bool ->
                    settingModel.updateShowOrderWaiter(bool)
                },
                Modifier.width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }

        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = resources.getString(R.string.order_show_settings_show_add_time),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = AppDesign.sp_28,
                    fontWeight = FontWeight.Bold
                )
            )
            IosSwitch(
                checked = isShowOrderAddTimeChecked,
                onCheckedChange = { bool ->
                    settingModel.updateShowOrderAddTime(bool)
                },
                Modifier.width(AppDesign.dp_88)
                    .height(AppDesign.dp_48)
            )
        }

    }

}

// This file holds part of the settings page's top-level code: small state
// helpers for the order screen's dish-count and dp-measuring lambdas, and the
// SyncPage composable with its sync switch and confirmation dialog.
// Declared elsewhere in this file:
//   private fun getShowDeviceSyncInput(state: MutableState<Boolean>): Boolean
//   private fun setShowDeviceSyncInput(state: MutableState<Boolean>, value: Boolean)
//   private fun switchOpGroupId(model: SettingModel, state: State<Boolean>)

private fun orderShowDishCountsLambda207(mutableState: MutableState<Boolean>): Boolean {
    // Returns the flag held in the given state.
    return mutableState.value
}

private fun orderShowDishCountsLambda208(
    mutableState: MutableState<Boolean>,
    z: Boolean,
) {
    // Writes the new flag into the given state.
    mutableState.value = z
}

private fun orderShowDishCountsLambda211(mutableState: MutableState<Boolean>): Boolean {
    // Same read as the helper above, for a second flag.
    return mutableState.value
}

private fun orderShowDishCountsLambda212(
    mutableState: MutableState<Boolean>,
    z: Boolean,
) {
    // Same write as above, for the second flag.
    mutableState.value = z
}

// Stores the measured width, converted to dp, in the given state.
private fun orderShowDishCountsLambda247Lambda246Lambda222Lambda221(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    // with(density) divides pixels by the density factor: 300 px at density 2.0 gives 150dp.
    mutableState.value = with(density) { intSize.width.toDp() }
}

private fun orderShowDishCountsLambda247Lambda246Lambda232Lambda229Lambda228(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    // Same conversion for another measured width; for example, 440 px at density 1.0 stays 440dp.
    mutableState.value = with(density) { intSize.width.toDp() }
}

private fun orderShowDishCountsLambda247Lambda246Lambda235Lambda234(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    // Same conversion again; each call replaces the previous value.
    mutableState.value = with(density) { intSize.width.toDp() }
}

private fun orderShowDishCountsLambda247Lambda246Lambda245Lambda242Lambda241(
    mutableState: MutableState<Dp?>,
    density: Density,
    intSize: IntSize,
) {
    // Same conversion for the last measured width.
    mutableState.value = with(density) { intSize.width.toDp() }
}

@Composable
fun SyncPage(settingModel: SettingModel) {
    val resources = LocalMainViewModel.current.resources.value
    // Current sync switch value from the model. The confirm step sends its inverse.
    val syncOp = settingModel.isSyncOp.collectAsState()
    // Confirmation dialog flag, local to this page and false until the switch is touched.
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
                { _: Boolean -> setShowDeviceSyncInput(showConfirmDialog, true) },
                Modifier.width(AppDesign.dp_88).height(AppDesign.dp_48),
            )
        }
    }
    // The dialog is composed after the column, outside the page layout. It stays open while the
    // flag is true, and dismissal sets the flag back to false.
    if (getShowDeviceSyncInput(showConfirmDialog)) {
        // Confirming sends the inverse of the current value: with sync on, updateOpGroupId(false)
        // is called.
        ConfirmDialog(
            title = { resources.getString(R.string.switch_sync_confirm_title) },
            content = { syncConfirmContent(resources, syncOp) },
            confirmText = { resources.getString(R.string.confirm_text) },
            cancelText = { resources.getString(R.string.cancel) },
            onConfirm = { switchOpGroupId(settingModel, syncOp) },
            onDismissListener = { setShowDeviceSyncInput(showConfirmDialog, false) },
        )
    }
}

// State helpers for the sync switch and the top bar.
private fun getShowDeviceSyncInput(state: MutableState<Boolean>): Boolean = state.value
/**
 * Sets the dialog flag. SyncPage sets it to true on any switch change and to false on dismissal.
 */
private fun setShowDeviceSyncInput(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Toggles the op group setting based on its current state value.
private fun switchOpGroupId(model: SettingModel, state: State<Boolean>) { model.updateOpGroupId(!state.value) }
/**
 * Writes an index into an int state through intValue, which holds a primitive Int without boxing.
 */
internal fun updateCurrentIndex(state: MutableIntState, value: Int) { state.intValue = value }
/**
 * Replaces the stored rect with the given bounds.
 */
private fun updatePosition(state: MutableState<Rect>, value: Rect) { state.value = value }
