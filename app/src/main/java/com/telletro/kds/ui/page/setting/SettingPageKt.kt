package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.global.kit
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomDropMenuContentOld
import com.telletro.kds.ui.widget.modifier.stableClickable

@Composable
fun BasicSettingPage(
    settingModel: SettingModel,
    navigateToIp: () -> Unit,
    density: Density = LocalDensity.current
) {
    // All labels on this page are resolved through these resources from the main view model, not
    // from the composition's local context.
    val resources = LocalMainViewModel.current.resources.value

    val ipAddress by settingModel.ipAddress.collectAsState()
    val deviceName by settingModel.deviceName.collectAsState()
    val deviceNameValid by settingModel.deviceNameValid.collectAsState()

    val printThemeList by settingModel.printThemeList.collectAsState()
    val printTheme by settingModel.printTheme.collectAsState()
    val isConnecting by settingModel.isConnecting.collectAsState()

    // All measured sizes stay at 0dp until the matching layout callbacks have run at least once.
    var isPrintThemeExpanded by remember { mutableStateOf(false) }
    var anchorWidthDp by remember { mutableStateOf(0.dp) }
    var menuWidthDp by remember { mutableStateOf(0.dp) }
    var pageHeightDp by remember { mutableStateOf(0.dp) }
    var dropMenuHeightDp by remember { mutableStateOf(0.dp) }
    // 获取 InteractionSource
    val interactionSource = remember { MutableInteractionSource() }
    // 获取 FocusManager
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                // This records the page height in dp so the dropdown's available height can be
                // derived from it. It updates whenever the page is resized.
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

                    // The error line and its spacer are only laid out while the name is invalid,
                    // so the row grows by their height.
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

                // fillMaxHeight takes the height of the enclosing Row. IntrinsicSize.Min fixes
                // that Row to its tallest child, so the text field stretches with the label column
                // when the error line appears.
                Row(
                    modifier = Modifier
                        .weight(1F)
                        .fillMaxHeight(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SettingTextField(
                        this,
                        deviceName,
                        Modifier
                            .weight(1F)
                            .fillMaxHeight(),
                        settingModel,
                        {
                            // Each edit goes to the model as typed, without trimming.
                            settingModel.writeDeviceName(it)
                        },
                        {
                            // This stores the collected deviceName state, not the lambda argument,
                            // with surrounding whitespace trimmed, into the account settings.
                            kit().account().getSettings().deviceName = deviceName.trim()
                        })
                }
            }

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppDesign.dp_1),
                color = Color(0xFFD7D7D7)
            )

            // clickable comes before padding, so the padded area also counts as part of the tap
            // target for opening the IP page.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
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
                    // The dot is red whenever isConnecting is false and green only while it is
                    // true.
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

                    // The address text shares the dot's red state. It stays black while
                    // isConnecting is true.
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

        // The available menu height is the page height minus the anchor's bottom edge in root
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
                        (coordinates.positionInRoot().y + coordinates.size.height).toDp()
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
                        // Tapping the anchor toggles the menu. Dismissing the menu from outside
                        // only ever sets it to false.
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

                    // The fixed 120dp gap is taken before the two weighted halves split the
                    // remaining width.
                    Spacer(modifier = Modifier.width(120.dp))

                    Row(
                        modifier = Modifier
                            .weight(1F),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null name falls back to the selection hint. The grey colour depends on
                        // an empty id, not on the name, so a named scheme with an empty id is
                        // still shown grey.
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
            // The x offset moves the menu's left edge so that its right edge lines up with the
            // anchor's right edge. For example, a 600dp anchor and a 440dp menu give x = 160dp.
            // Before the menu has been measured, menuWidthDp is 0dp, so the first frame is shifted
            // by the full anchor width.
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
                // Leaves 70dp of clearance below the list. The value can reach zero or go negative
                // when the anchor sits near the page bottom. For example, 300dp of available space
                // gives a 230dp cap.
                val customMaxHeight = dropMenuHeightDp - (70.dp) // 动态设置最大高度

                // indexOf returns -1 when the current printTheme is not an element of
                // printThemeList, for example an unselected default entity. In that case the
                // content receives no valid selected index.
                CustomDropMenuContentOld(
                    printThemeList,
                    printThemeList.indexOf(printTheme),
                    customMaxHeight
                ) {
                    // The menu is collapsed before the model is updated, so the selection closes
                    // it even if the update triggers recomposition.
                    isPrintThemeExpanded = false
                    // An out-of-range index falls back to an empty PrintSchemeEntity instead of
                    // throwing.
                    settingModel.updatePrinterTheme(printThemeList.getOrNull(it) ?: PrintSchemeEntity())
                }
            }
        }
    }
}
