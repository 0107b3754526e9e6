package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.global.common.types.DishCountsSortType
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomDropMenuContent
import com.telletro.kds.ui.widget.IosSwitch

// Settings section for dish counts: the show switch, the position picker and the sort picker,
// each picker with its dropdown menu aligned to the right edge of its row.
@Composable
fun OrderShowDishCounts(settingModel: SettingModel, density: Density = LocalDensity.current) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    val isShowDishCounts by settingModel.isShowDishCounts.collectAsState()
    val showDishCountsPositionExpanded = remember { mutableStateOf(false) }
    val showDishCountsPositionMenus = remember {
        listOf(
            R.string.label_show_dish_counts_position_left,
            R.string.label_show_dish_counts_position_right,
        )
    }
    val showDishCountsPosition by settingModel.showDishCountsPosition.collectAsState()
    val showDishCountsSortTypeExpanded = remember { mutableStateOf(false) }
    // The sort menu lists every DishCountsSortType in declaration order. The current choice is
    // found with indexOf, so reordering the enum reorders the menu.
    val showDishCountsSortTypeMenus = remember { DishCountsSortType.entries.toList() }
    val dishCountsSortType by settingModel.dishCountsSortType.collectAsState()

    // These widths start at 0.dp and are filled in by onSizeChanged after the first layout. They
    // feed the menu x-offsets that right-align each dropdown with its row.
    val showDishCountsPositionBtnWidth = remember { mutableStateOf(0.dp) }
    val showDishCountsPositionMenuWidth = remember { mutableStateOf(0.dp) }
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
            // The Box anchors the DropdownMenu, so the menu starts at the Box's left edge. Its
            // width is recorded here to shift the menu right.
            Box(Modifier.fillMaxWidth().onSizeChanged {
                showDishCountsPositionBtnWidth.value = with(density) {
                    it.width.toDp()
                }
            }) {
                // clickable comes before padding, so the padded area is also tappable. Clicking
                // toggles the menu, so a second tap closes it.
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
                        // This assumes showDishCountsPosition is 0 or 1.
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
                // The width is bounded to 100..440 dp, so the offset below never uses a menu width
                // outside that range once measured.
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
                    CustomDropMenuContent(
                        menus = showDishCountsPositionMenus,
                        menuTextAlign = TextAlign.Center,
                        getIndex = { showDishCountsPosition },
                        getDesc = { resources.getString(it) },
                        onSelectIndex = {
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
            // This row writes into the same width state as the position row. Both rows fill the
            // column width, so they report the same value, and the sort menu offset below reads
            // it.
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
                    CustomDropMenuContent(
                        menus = showDishCountsSortTypeMenus,
                        menuTextAlign = TextAlign.Center,
                        getIndex = { showDishCountsSortTypeMenus.indexOf(dishCountsSortType) },
                        getDesc = { resources.getString(it.label) },
                        onSelectIndex = {
                            showDishCountsSortTypeExpanded.value = false
                            settingModel.updateDishCountsSortType(it)
                        },
                    )
                }
            }
        }
    }
}
