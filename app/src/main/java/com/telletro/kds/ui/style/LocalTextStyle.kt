/*
 * Thin composable wrappers that fix the app's defaults for text labels and single-field inputs.
 * The three text helpers differ only in font weight and default size, and each keeps its text on
 * one visual line with an ellipsis where it runs out of width. Both inputs are stateless: the
 * caller owns the string and must pass each onValueChange result back in as initString, or typed
 * characters never appear.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

//默认15
@Composable
fun NormalText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = ColorBlack,
    maxLines: Int = 1,
    fontSize: TextUnit = size15sp,
    textAlign: TextAlign = TextAlign.Start,
    fontWeight: FontWeight = FontWeight.Normal,
    lineHeight: TextUnit= androidx.compose.ui.unit.TextUnit.Unspecified

) {
    // With softWrap off, only explicit newlines start a new line, so raising maxLines above 1
    // matters only for text that contains line breaks.
    Text(
        modifier = modifier,
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        maxLines = maxLines,
        lineHeight = lineHeight,
        overflow = TextOverflow.Ellipsis,// 文本将会在最后一个可见字符后面添加省略号（...）来表示被截断的内容。
        softWrap = false// 禁用 soft wrapping（软换行）
    )
}

//默认17 Bold
@Composable
fun BoldText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = ColorBlack,
    maxLines: Int = 1,
    textAlign: TextAlign =  TextAlign.Start,
    fontSize: TextUnit = size17sp
    ) {
    // Despite the name, the weight is Medium rather than Bold, and lineHeight is not exposed, so
    // the Text default applies.
    Text(
        modifier = modifier,
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.Medium,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,// 文本将会在最后一个可见字符后面添加省略号（...）来表示被截断的内容。
        softWrap = false// 禁用 soft wrapping（软换行）
    )
}

//默认17 BBold
@Composable
fun BBoldText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = ColorBlack,
    maxLines: Int = 1,
    textAlign: TextAlign =  TextAlign.Start,
    fontSize: TextUnit = size17sp
) {
    // Identical to BoldText except for the SemiBold weight, one step heavier than Medium.
    Text(
        modifier = modifier,
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,// 文本将会在最后一个可见字符后面添加省略号（...）来表示被截断的内容。
        softWrap = false// 禁用 soft wrapping（软换行）
    )
}

//输入框主页
@Composable
fun TextInput(
    modifier: Modifier = Modifier,
    initString: String,
    hintText: String,
    onValueChange: (String) -> Unit,
    ) {
    // Material draws the placeholder only while value is empty; it reuses NormalText at 16sp grey.
    // The focused and unfocused borders share one grey, so focus is not shown by border colour.
    OutlinedTextField(
        value = initString,
        onValueChange = onValueChange,
        modifier = modifier
            .defaultMinSize()
            .padding(0.dp),
        readOnly = false,
        placeholder = {
            NormalText(
                text = hintText,
                color = Color(0xFF999999),
                fontSize = size16sp
            )
        },
        isError = false,
        singleLine = true,
        shape = RoundedCornerShape(5.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedLabelColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedBorderColor = ColorGrayDDD,
            unfocusedBorderColor = ColorGrayDDD
        ),
    )
}
/**
 * BasicTextField has no border, padding or placeholder of its own, and here the caller's modifier
 * is applied to the decoration Box rather than the field, so size and padding wrap the hint and
 * inner field together.
 */
@Composable
fun TextInput2(
    modifier: Modifier = Modifier,
    initString: String,
    hintText: String,
    style:TextStyle =  TextStyle.Default,
    singleLine:Boolean = false,
    onValueChange: (String)->Unit) {
    BasicTextField(
        value = initString,
        onValueChange = onValueChange,
        textStyle = style,
        singleLine = singleLine,
        decorationBox = { innerTextField ->
            Box(
                modifier = modifier,
                contentAlignment = Alignment.CenterStart
            ) {
                // Shown only for an empty value; the hint and the inner field sit stacked in the
                // same Box, starting at its left edge.
                if (initString.isEmpty()) {
                    // 显示提示文本
                    Text(
                        text = hintText,
                        color = ColorGrayDDD,
                        fontSize = size15sp,
                        textAlign = TextAlign.Center
                    )
                }
                // BasicTextField requires the decoration box to call innerTextField exactly once;
                // calling it after the hint draws the editable text and cursor above the hint.
                innerTextField()
            }
        }
    )
}
