/*
 * Provides composable text presets for hints, titles, secondary titles and error messages, each
 * filling in default color, weight, size and line limits. HintText and TitleText hand off to the
 * shared NormalText and BoldText styles, while SecondaryTitleText and ErrorText build Material3
 * Text directly.
 */
package com.telletro.kds.ui.widget

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

import com.telletro.kds.ui.style.BoldText
import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.ColorBlack
import com.telletro.kds.ui.style.ColorErrorRed
import com.telletro.kds.ui.style.ColorLGray
import com.telletro.kds.ui.style.sizeHint
import com.telletro.kds.ui.style.sizeSecondaryTitle
import com.telletro.kds.ui.style.sizeTitle
import com.telletro.kds.ui.theme.AppDesign

@Composable
fun HintText(
    modifier: Modifier = Modifier,
    text: String,
    size: TextUnit = sizeHint
){
    // The gray color is fixed, and callers can change only the size.
    NormalText(
        text = text,
        modifier = modifier,
        color = ColorLGray,
        fontSize = size
    )
}

@Composable
fun TitleText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = ColorBlack,
    maxLines: Int = 1,
    size: TextUnit = sizeTitle
){
    // Callers may override the color and line limit, which stays at a single line unless maxLines
    // is raised.
    BoldText(
        text = text,
        modifier = modifier,
        color = color,
        maxLines = maxLines,
        fontSize = size
    )
}

@Composable
fun SecondaryTitleText(
    modifier: Modifier = Modifier,
    text: String,
    isBold: Boolean = true,
    maxLines: Int = 1,
    color: Color = ColorBlack,
    size: TextUnit = sizeSecondaryTitle
){
    // A null weight keeps the weight from the surrounding text style, and the ellipsis marks any
    // text cut off after maxLines lines.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = size,
        fontWeight = if (isBold) FontWeight.W500 else null,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines
    )
}

@Composable
fun ErrorText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = ColorErrorRed
){
    // The size and weight here are fixed, and with no overflow set, text past one line is clipped.
    Text(
        text = text,
        modifier = modifier,
        maxLines = 1,
        style = TextStyle(
            color = color,
            fontWeight = FontWeight.W400,
            fontSize = AppDesign.sp_22
        )
    )
}
