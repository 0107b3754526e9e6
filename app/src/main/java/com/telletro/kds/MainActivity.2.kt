package com.telletro.kds

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telletro.kds.ui.style.themeColor

/**
 * Note row: text clamped to three lines, with an expand/collapse toggle shown only when the
 * clamped text overflows.
 */
@Composable
fun TestPreview(modifier: Modifier = Modifier) {
    // Both flags use rememberSaveable, so the expanded state and the toggle survive configuration
    // changes such as rotation.
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    var hasOverflow by rememberSaveable { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(themeColor)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = buildAnnotatedString {
                append("备注: ")
                append("dioqndion qondioqnodn oqiodnioqnidonq ondoinqoindqndnoqnurbiuebgwibgibiuwbguibreuibgiuoebgibeibgiewrnuignweionguoierniugnewibogbiewrbginbweobgirbewigbiwerbgewiorgbuioewrbguioewrbgiberwigbeurwibgerwbguiberwuigbierwbguewrbiguiwerbguirweogerwgerwgerwg ")
            },
            modifier = Modifier
                .weight(1f)
                .background(Color.Black),
            style = TextStyle(
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            ),
            maxLines = if (isExpanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            onTextLayout = { textLayout ->
                // Only measure overflow while collapsed, so the toggle stays visible when expanded
                if (!isExpanded) {
                    // True when the three-line clamp cuts off text; this decides whether the
                    // toggle appears.
                    hasOverflow = textLayout.hasVisualOverflow
                }
            }
        )

        Spacer(Modifier.width(10.dp))

        // Hidden toggle is replaced by a 40dp spacer. The weighted text then keeps the same width
        // either way, so showing the button never changes whether the text overflows.
        if (hasOverflow) {

            IconButton(
                onClick = { isExpanded = !isExpanded },
                modifier = Modifier.size(40.dp)
            ) {

                Image(
                    painter = painterResource(
                        id = if (isExpanded) R.drawable.note_arrow_top_icons
                        else R.drawable.note_arrow_down_icons
                    ),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // Same width as the IconButton, so the text's measured width stays constant.
            Spacer(Modifier.width(40.dp))
        }
    }
}
