/*
 * Provides two small clickable icons, a close icon and a delete icon, each wrapping an Image in
 * silenceClick with a fixed size. Neither icon has a content description.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.ui.style.silenceClick

@Composable
fun WidgetClose(modifier: Modifier = Modifier, onClose: () -> Unit) {
    // The caller's modifier comes first, so the fixed 24 dp size and the click handler are added
    // after anything the caller set. FillBounds stretches the drawable to fill the square.
    Image(
        painter = painterResource(R.drawable.v_ic_close),
        contentDescription = null,
        modifier = modifier.size(24.dp)
            .silenceClick(onClose),
        contentScale = ContentScale.FillBounds,
    )
}

@Composable
fun WidgetDelete(modifier: Modifier = Modifier, onDelete: () -> Unit) {
    // The delete icon is 19 dp and uses Image's default Fit scaling, unlike the close icon.
    Image(
        painter = painterResource(R.drawable.v_ic_delete),
        contentDescription = null,
        modifier = modifier.size(19.dp)
            .silenceClick {
                onDelete()
            },
    )
}
