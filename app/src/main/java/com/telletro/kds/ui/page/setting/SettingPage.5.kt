package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomDropMenuContentOld

/**
 * Two rows, each opening a dropdown of minute options. The chosen entry is kept in SettingModel as
 * an index into the option list, not as the minute value.
 */
@Composable
fun OrderTimeoutSettingsPage(settingModel: SettingModel, density: Density = LocalDensity.current) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value

    //普通超时菜单
    val isTimeoutExpanded = remember {
        mutableStateOf(false)
    }

    // Stored indexes point into this list, so reordering or inserting entries changes which
    // minutes an already saved index means.
    val timeOutOptions = remember {
        listOf(5, 10, 15, 20, 30)
    }
    val timeOutSelectIndex = settingModel.timeOutSelectIndex.collectAsState()

    // 严重超时菜单
    val isSevereExpanded = remember {
        mutableStateOf(false)
    }

    // Index 0 holds -1 and is shown as "not set". The display checks the index, not the value, so
    // -1 must stay at position 0.
    val severeTimeOutOptions = remember {
        listOf(-1, 45, 60, 75, 90)
    }
    val severeTimeOutSelectIndex = settingModel.severeTimeOutSelectIndex.collectAsState()

    // All three widths stay 0.dp until the first layout pass measures them.
    val blockWidth = remember {
        mutableStateOf(0.dp)
    }
    val timeoutLabelWidth = remember {
        mutableStateOf(0.dp)
    }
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
                        // Only this box reports its width. The severe menu reuses it, which holds
                        // because both boxes fill the same column width.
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
                            // Tapping the row while the menu is open closes it again.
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
                        // Reads the list directly, so an index outside 0..4 from the model throws
                        // here.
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

                // The offset right-aligns the menu with the row: a 600dp block and a 200dp menu
                // give an offset of 400dp. On the first open the menu width is still 0, so the
                // menu starts at the full block width and moves once it has been measured.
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
                    CustomDropMenuContentOld(timeOutOptions, timeOutSelectIndex.value) {
                        // Closing comes before the update, so the menu is dismissed even if the
                        // update does not change the index.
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
            // This box has no size listener. Its menu positions itself from blockWidth, which is
            // measured on the first box.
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
                        // Index 0 shows the "not set" text in grey instead of formatting -1 as
                        // minutes.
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
                            // This is measured separately from the normal menu, because the two
                            // menus can differ in width.
                            severeLabelWidth.value = with(density) {
                                it.width.toDp()
                            }
                        },
                    offset = DpOffset(blockWidth.value - severeLabelWidth.value, 0.dp),
                    containerColor = Color.White,

                    ) {
                    // The -1 entry goes to CustomDropMenuContentOld along with the real minute
                    // values.
                    CustomDropMenuContentOld(severeTimeOutOptions, severeTimeOutSelectIndex.value) {
                        isSevereExpanded.value = false
                        settingModel.updateSevereTimeoutSelectIndex(it)
                    }
                }
            }
        }

    }
}
