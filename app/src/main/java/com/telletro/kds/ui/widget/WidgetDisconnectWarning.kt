/*
 * Two full-width banner overloads for a lost connection. One takes the caller's text on a grey
 * background. The other has no parameters and shows a fixed red-tinted row with an icon and the
 * disconnect_tips string resource.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.telletro.kds.R
import com.telletro.kds.ui.theme.AppDesign

/**
 * The caller supplies the message, so this overload can show any warning text in the grey style.
 */
@Composable
fun WidgetDisconnectWarning(text: String) {

    val bgColor = Color(0xFFE4E4E4)

    val textColor = Color.Black

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor),
        contentAlignment = Alignment.Center
    ) {
        // The vertical padding sets the banner height, since the Box has no fixed height. Text
        // longer than two lines is cut off.
        Text(
            text = text,
            modifier = Modifier.padding(vertical = AppDesign.dp_21),
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = TextStyle(
                color = textColor,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.Normal
            )
        )
    }
}


/**
 * This overload reads its message from resources, so callers cannot change the text.
 */
@Composable
fun WidgetDisconnectWarning() {
    val bgColor = Color(0xFFFAE5E4)
    val textColor = Color(0xFFD1534F)
    // The row is fixed at 36 dp tall. Its zIndex of 1 draws it above siblings in the same parent
    // that keep the default 0.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .height(36.dp)
            .zIndex(1f),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is drawn at a fixed 16 dp, whatever the drawable's own size.
        Image(
            painter = painterResource(R.drawable.ic_connect_interrupt),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        // The spacer leaves an 8 dp gap between the icon and the text. Together they are centred
        // as one group.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.disconnect_tips),
            color = textColor,
            fontSize = 14.4.sp
        )
    }
}
