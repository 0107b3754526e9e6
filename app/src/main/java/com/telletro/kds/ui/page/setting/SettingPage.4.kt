package com.telletro.kds.ui.page.setting

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.SettingModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.getThemeColor
import com.telletro.kds.ui.theme.AppDesign

/**
 * Settings page for the font size choice and the order status colour legend. Only the font size is
 * editable here.
 */
@Composable // 字颜色
fun FontColorPage(
    settingModel: SettingModel
) {

    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources
    val resInstance = resources.value

    // Collected as state so that a change made through updateFontSizeSelectIndex recomposes the
    // radio row.
    val fontSizeSelectIndex = settingModel.fontSizeSelectIndex.collectAsState()
    // The labels are read only the first time this composable enters composition, because remember
    // has no key. A later change to mainViewModel.resources does not rebuild this list until the
    // page leaves and re-enters composition.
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
            // selectableGroup marks the three options as one mutually exclusive set for
            // accessibility services.
            Row(modifier = Modifier.selectableGroup(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                sizeList.forEachIndexed { index, s ->
                    val isSelected = index == fontSizeSelectIndex.value
                    // Tapping any part of this row, label included, stores its index.
                    // Role.RadioButton lets accessibility services announce it as a radio option.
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
                        // onClick is null so the radio takes no click of its own. The enclosing
                        // selectable Row handles the tap, which makes the icon, spacer and label
                        // one touch target.
                        RadioButton(
                            selected = index == fontSizeSelectIndex.value,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(
                                selectedColor = getThemeColor(),
                                unselectedColor = Color(0xFF949494)
                            )
                        )
                        Spacer(modifier = Modifier.width(AppDesign.dp_10))
                        Text(
                            text = s,
                            style = TextStyle(
                                Color.Black,
                                fontSize = when(index){
                                    // The index is both the position in sizeList and the value
                                    // passed to updateFontSizeSelectIndex, so 0 is small, 1 is
                                    // medium and anything else is large. Reordering sizeList
                                    // changes which stored index each label stands for.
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
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
                .padding(PaddingValues(AppDesign.dp_20, AppDesign.dp_30)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each status pairs a label with a fixed colour swatch. These swatches take no input
            // and do not read any setting.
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
            // The wide fixed gaps between the three legend entries assume a wide screen. On a
            // narrow width the Row gives no wrapping or scrolling.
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
