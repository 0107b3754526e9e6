/*
 * Renders a list of text labels as small rounded grey chips that wrap onto new rows, with a
 * private harness that feeds sample strings into a fixed-width box. WidgetGoodsLabel returns early
 * on an empty list. Otherwise it lays out each entry in a FlowRow through WidgetItemLabel, which
 * draws the chip background, its padding and the styled text.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowOverflow
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.Color666
import com.telletro.kds.ui.style.randomColorBg
import com.telletro.kds.ui.style.size9sp

@Composable
private fun WidgetGoodsLabelPrev() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // A 400dp-wide column with a coloured background makes it visible where long labels wrap
        // within a bounded width.
        Box(
            modifier = Modifier
                .width(400.dp)
                .fillMaxHeight()
                .randomColorBg(),
            contentAlignment = Alignment.TopStart
        ) {
            WidgetGoodsLabel(
                testData
            )
        }
    }
}

/**
 * Repeated and very long entries exercise duplicate chips and wrapping.
 */
private val testData: ArrayList<String> = arrayListOf(
    "Spicy",
    "Vegan", "asdasdasdasdasdasdasd", "sdasdasd", "Vegan", "asdasdasdasdasdasdasdasdahsdhasdhasjlkdhasjkldjasdjhashjkdasdasdasdasdasdasdasd82173123123123123123123123123123123123123",
    "sdasdasd",
    "ss"
)

/**
 * * 商品标签视图
 *
 * @param labelList
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WidgetGoodsLabel(
    labelList: List<String>
) {
    // An empty list emits nothing, so no FlowRow or spacing takes up room in the caller's layout.
    if (labelList.isEmpty()) {
        return
    }
    // Chips sit 4dp apart in a row and rows sit 6dp apart. Visible overflow keeps every item even
    // when the rows exceed the available height.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        overflow = FlowRowOverflow.Visible
    ) {

        // A label that appears more than once gets a chip for each occurrence.
        labelList.forEach { label ->
            WidgetItemLabel(label)
        }
    }
}

@Composable
private fun WidgetItemLabel(
    label: String?
) {
    // Padding comes after background, so the grey fill also covers the 10dp added on each side.
    // With no vertical padding, the chip's height comes from the 16sp line height.
    Box(
        modifier = Modifier
            .background(Color(0xffefeff2), shape = RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // A null label still produces a padded chip, but it shows no text.
        NormalText(
            text = label.orEmpty(),
            color = Color666,
            textAlign = TextAlign.Start,
            fontSize = size9sp,
            lineHeight = 16.sp
        )
    }
}
