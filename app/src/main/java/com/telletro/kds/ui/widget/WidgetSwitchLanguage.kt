/*
 * Renders a language picker: a pill-shaped header shows the current locale's label, and tapping it
 * toggles an animated drop-down that lists every given locale. Two pieces of remembered state link
 * the parts: isShow controls whether the list is visible, and itemSelect picks the header text and
 * the highlighted row. Tapping a row writes itemSelect first and then reports the choice through
 * onItemSelect. A private preview composable feeds the widget two locales.
 */
package com.telletro.kds.ui.widget

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telletro.kds.R
import com.telletro.kds.ui.state.LocaleInfo
import com.telletro.kds.ui.style.BoldText
import com.telletro.kds.ui.style.ColorBlack
import com.telletro.kds.ui.style.ColorDRed
import com.telletro.kds.ui.style.silenceClick
import com.telletro.kds.ui.style.size15sp

/**
 * Draws the picker over a light gray full-screen box, with English preselected as the first of two
 * options.
 */
@Composable
private fun WidgetSwitchLanguagePrev() {
    val list = arrayListOf(
        LocaleInfo.ENGLISH,
        LocaleInfo.CHINA
    )
    Box(modifier = Modifier.fillMaxSize().background(Color.LightGray)) {
        WidgetSwitchLanguage(options = list, selectOption = list[0], onItemSelect = {})
    }
}

/**
 * 切换语言下拉选项框
 * [options]所有的List
 * [selectOption]默认选中
 */
@Composable
fun WidgetSwitchLanguage(
    modifier: Modifier = Modifier,
    options: List<LocaleInfo>,
    selectOption: LocaleInfo,
    onItemSelect: (LocaleInfo) -> Unit,
) {
    // With no options there is nothing to show or select, so nothing is drawn at all.
    if (options.isEmpty()) return

    var isShow by remember { mutableStateOf(false) }
    // The widget seeds its own copy of the selection from selectOption only on first composition;
    // remember has no key, so if the caller later passes a different selectOption, the header does
    // not change until a row is tapped.
    var itemSelect by remember { mutableStateOf(selectOption) }

    val contentSize = 15.sp
    val imageSize = 14.dp

    // The fixed 140dp column holds the header on top and the drop-down directly below it, so
    // opening the list pushes its height down.
    Column(
        modifier = modifier
            .width(140.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The 36dp pill sits on a translucent black background; RoundedCornerShape(50) rounds each
        // end by half the height.
        Row(modifier = Modifier
            .fillMaxWidth()
            .size(120.dp, 36.dp)
            .background(Color(0x7A000000), RoundedCornerShape(50))
            .padding(
                horizontal = 8.dp
            )
            .silenceClick {
                // Each tap on the header flips the list open or closed; this is the only place
                // isShow changes.
                isShow = !isShow
            },
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.v_ic_language),
                contentDescription = null,
                modifier = Modifier.size(imageSize),
                contentScale = ContentScale.Inside,
                colorFilter = ColorFilter.tint(Color.White),
            )
            BoldText(
                text = stringResource(id = itemSelect.labelId),
                color = Color.White,
                fontSize = contentSize
            )
            Image(
                painter = painterResource(id = R.drawable.v_ic_arrow_down),
                contentDescription = null,
                modifier = Modifier.size(imageSize),
                contentScale = ContentScale.Inside,
                colorFilter = ColorFilter.tint(Color.White),
            )
        }

        // The box is composed only while isShow is true, and its appearance and removal are
        // animated.
        AnimatedVisibility(visible = isShow) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
            ) {
                // 下拉框背景
                Image(
                    painter = painterResource(id = R.drawable.v_bg_drop_down),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp)
                        .align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A divider is drawn between rows but never above the first one, so n options
                    // produce n−1 dividers.
                    options.forEachIndexed { index, st ->
                        if (index > 0) {
                            HorizontalLine()
                        }
                        // With weight(1f), the rows split the 84dp left after 8dp of padding on
                        // each side; for two options, each row gets about 42dp, less whatever the
                        // divider takes.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .silenceClick {
                                    // Choosing a row does not reset isShow, so the list stays open
                                    // until the header is tapped again.
                                    itemSelect = st
                                    onItemSelect(st)
                                }
                        ) {
                            // The row equal to the current selection is drawn in ColorDRed and all
                            // others in ColorBlack; this uses LocaleInfo equality.
                            val color = if (st == itemSelect) ColorDRed else ColorBlack
                            BoldText(
                                modifier = Modifier.align(Alignment.Center),
                                text = stringResource(id = st.labelId),
                                fontSize = size15sp,
                                color = color
                            )
                        }
                    }
                }
            }
        }
    }
}
