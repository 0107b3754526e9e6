/*
 * Builds two numeric keypads in Compose. Each has three rows of digits (7 8 9, 4 5 6, 1 2 3) and a
 * bottom row with a wide 0 key and a delete key. A digit key passes its digit as a string to
 * onInput, and the delete key calls onDel. WidgetKeyboard sizes its keys from fixed dp values.
 * WidgetKeyboard2 splits the available width by weight and composes nothing until
 * KeyboardContainer has measured that width. Private helpers provide the row gaps, the bordered
 * key boxes and the key text.
 */
package com.telletro.kds.ui.widget

import android.util.Size
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.ColorTextMain
import com.telletro.kds.ui.style.size17sp
import com.telletro.kds.ui.style.silenceClick

@Composable
private fun WidgetKeyboardPrev() {
    // The keypad appends each digit to this local string, and delete trims it, so the text below
    // shows what was typed.
    var state by remember { mutableStateOf("") }
    Box(modifier = Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.TopStart) {
        Column(horizontalAlignment = Alignment.Start) {
            WidgetKeyboard2(
                modifier = Modifier.fillMaxWidth(0.7f),
                onInput = { state += it },
                onDel = {
                    if (state.isNotEmpty()) {
                        // The isNotEmpty guard matters because on an empty string substring(0, -1)
                        // would throw.
                        state = state.substring(0, state.length - 1)
                    }
                })
            NormalText(text = "text = $state")
        }
    }
}

/**
 * The android.util.Size ints are read directly as dp, so the default gives 68dp by 44dp keys.
 */
@Composable
fun WidgetKeyboard(
    modifier: Modifier = Modifier,
    size: Size = Size(68, 44),
    keyBorderColor: Color = Color(0xFFE1E1E1),
    onInput: (String) -> Unit,
    onDel: () -> Unit
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(keyPadding), horizontalAlignment = Alignment.Start) {
        // Chunking the nine digits by three gives exactly three rows of three keys.
        for (childList in numbers.chunked(3)) {
            KeyboardRow {
                for (number in childList) {
                    KeyboardItemContainer(
                        Modifier
                            .size(size.width.dp, size.height.dp)
                            .silenceClick {
                                onInput("$number")
                            }, keyBorderColor = keyBorderColor) {
                        KeyboardText("$number")
                    }
                }
            }
        }
        KeyboardRow {
            // The 0 key spans two keys plus the gap between them, so with the defaults it is 68 *
            // 2 + 10 = 146dp wide and the delete key lines up under the third column.
            KeyboardItemContainer(Modifier
                .width((size.width.dp * 2 + keyPadding))
                .height(size.height.dp)
                .silenceClick {
                    onInput("0")
                }, keyBorderColor = keyBorderColor) {
                KeyboardText("0")
            }
            KeyboardItemContainer(Modifier
                .size(size.width.dp, size.height.dp)
                .silenceClick { onDel() }, keyBorderColor = keyBorderColor) {
                Image(
                    painterResource(R.drawable.icon_keyboard_del),
                    "删除",
                    modifier = Modifier.size(22.dp, 20.dp)
                )
            }
        }
    }
}

@Composable
fun WidgetKeyboard2(
    modifier: Modifier = Modifier,
    itemHeight: Dp = 56.dp,
    keyBorderColor: Color = Color(0xFFE1E1E1),
    onInput: (String) -> Unit,
    onDel: () -> Unit
) {
    val list = numbers.chunked(3)
    KeyboardContainer(
        modifier = modifier,
        rowCount = 3,
        spacing = 10.dp,
    ) { itemWidth ->
        for (childList in list) {
            KeyboardRow {
                for (number in childList) {
                    KeyboardItemContainer(
                        Modifier
                            .weight(1F)
                            .height(itemHeight)
                            .silenceClick {
                                onInput("$number")
                            }, keyBorderColor = keyBorderColor) {
                        KeyboardText("$number")
                    }
                }
            }
        }
        KeyboardRow {
            KeyboardItemContainer(Modifier
                .weight(1F)
                .height(itemHeight)
                .silenceClick {
                    onInput("0")
                }, keyBorderColor = keyBorderColor) {
                KeyboardText("0")
            }
            // The delete key takes the fixed computed width, so the weighted 0 key gets the rest
            // of the row. For a 340dp width, itemWidth is (340 - 20) / 3 ≈ 106.67dp and the 0 key
            // is 340 - 10 - 106.67 ≈ 223.33dp, which is two keys plus one gap.
            KeyboardItemContainer(Modifier
                .size(itemWidth, itemHeight)
                .silenceClick { onDel() }, keyBorderColor = keyBorderColor) {
                Image(
                    painterResource(R.drawable.icon_keyboard_del),
                    "删除",
                    modifier = Modifier.size(22.dp, 20.dp)
                )
            }
        }
    }
}


@Composable
private fun KeyboardRow(content: @Composable RowScope.() -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(keyPadding), verticalAlignment = Alignment.Top, content = content)
}

@Composable
private fun KeyboardContainer(
    modifier: Modifier = Modifier,
    rowCount: Int = 3,
    spacing: Dp,
    content: @Composable ColumnScope.(Dp) -> Unit
) {
    val density = LocalDensity.current
    // This must equal keyPadding, which KeyboardRow uses between keys, or itemWidth will not match
    // the weighted key widths. The spacing parameter only sets the vertical gaps.
    val padding = 10.dp
    // The width is held in pixels and starts at -1. While it is not positive, no keys are
    // composed, so the first frame is empty and the keys appear once onSizeChanged has run.
    var width by remember { mutableIntStateOf(-1) }
    // The caller's modifier comes first, so a width it sets, such as 70% in the preview, bounds
    // what fillMaxWidth fills.
    Column(
        modifier.fillMaxWidth().onSizeChanged { width = it.width },
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start
    ) {
        if (width > 0) {
            // width of one key when rowCount keys share the measured width
            val itemWidth = (with(density) { width.toDp() } - padding * (rowCount - 1)) / rowCount
            content(itemWidth)
        }
    }
}

@Composable
private fun KeyboardItemContainer(
    modifier: Modifier = Modifier,
    keyBorderColor: Color,
    content: @Composable BoxScope.() -> Unit
) {
    // The 1dp border uses the 12dp rounded shape and takes whatever size the caller's modifier
    // gave the key.
    Box(
        modifier
            .border(1.dp, keyBorderColor, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
        content = content
    )
}

@Composable
internal fun KeyboardText(s: String) {
    Text(s, color = ColorTextMain, fontSize = size17sp)
}

/**
 * This is the gap between keys in a row and, in WidgetKeyboard, between rows. It is also added
 * into the 0 key's width.
 */
private val keyPadding = 10.dp

/**
 * The digits are in calculator order, so chunking puts 7 8 9 on top and 1 2 3 just above the 0
 * row.
 */
private val numbers = listOf(7, 8, 9, 4, 5, 6, 1, 2, 3)
