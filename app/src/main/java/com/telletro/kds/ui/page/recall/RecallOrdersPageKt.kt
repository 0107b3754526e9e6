package com.telletro.kds.ui.page.recall

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.state.LocalMainViewModel

@Composable
fun HistoryOrderNoteCard(order: ItemHomeOrder, model: HomeUiStateViewModel) {
    val mainViewModel = LocalMainViewModel.current
    // This throws if the resources have not been loaded into the main view model yet.
    val resources = mainViewModel.resources.value!!
    // 是否 展开 note
    var expanded by rememberSaveable {
        mutableStateOf(false)
    }
    // This is saved alongside expanded, so the toggle survives recreation without waiting for a
    // new collapsed layout.
    var overflow by rememberSaveable {
        mutableStateOf(false)
    }

    val fontSize = model.fontSizeType.collectAsState()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0xFFEAEAEA))
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // When collapsed, the note is clamped to 3 lines and ends in an ellipsis.
        Text(
            "${resources.getString(R.string.note_text)}:${order.note.value}",
            style = TextStyle(
                color = Color(0xFF999999),
                fontSize = fontSize.value.size4,
                fontWeight = FontWeight.Bold
            ),
            maxLines = if (expanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            onTextLayout = { textLayoutResult ->
                if(!expanded) {
                    // Overflow is recorded only while collapsed. Once expanded, maxLines is
                    // unbounded and hasVisualOverflow would report false, which would hide the
                    // toggle and leave no way to collapse the note again.
                    overflow = textLayoutResult.hasVisualOverflow
                }
            },
            modifier = Modifier
                .weight(1f)
                .animateContentSize(animationSpec = tween(300))
        )
        Spacer(modifier = Modifier.width(10.dp))
        if (overflow) {
            IconButton(onClick = {
                expanded = !expanded
            }, modifier = Modifier.size(40.dp)) {
                Image(
                    painter = painterResource(if (expanded) R.drawable.note_arrow_top_icons else R.drawable.note_arrow_down_icons),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // This placeholder matches the 40dp button, so the weighted Text gets the same width
            // with or without the toggle. A width change would re-wrap the note and could flip the
            // overflow result.
            Spacer(modifier = Modifier.width(40.dp))
        }
    }
}
