/*
 * Builds a full-screen page that tells the user the internet connection is lost. A column centres
 * the illustration, a bold title, a multi-line centred explanation and a Retry button. The back
 * press is swallowed while the page is shown, so the system back gesture cannot leave it. A
 * preview wraps the page in AppTheme for the IDE.
 */
package com.telletro.kds.ui.page.connect

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telletro.kds.R
import com.telletro.kds.ui.style.BoldText
import com.telletro.kds.ui.style.size17sp
import com.telletro.kds.ui.style.size21sp
import com.telletro.kds.ui.theme.AppTheme
import com.telletro.kds.ui.widget.YellowButton

/**
 * Renders the page on a Pixel 6 Pro sized canvas, inside AppTheme so that the theme-based colours
 * and typography in the page resolve.
 */
@Preview(showBackground = true, device = "id:pixel_6_pro")
@Composable
private fun NavErrorPagePrev() {
    AppTheme {
        NavErrorPage()
    }
}

@Composable
internal fun NavErrorPage() {

    // An empty handler still registers as enabled, so it consumes back presses and nothing happens
    // when the user presses back.
    BackHandler {}

    Box(
        Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The width is set first to 70% of the column, and aspectRatio makes the height equal
            // to it. For example, a 400 dp wide screen gives a 280 by 280 dp box, and the 60 dp
            // top padding is taken from inside that box. The later size(317.dp) is held to the
            // width that is already fixed.
            Image(
                painter = painterResource(id = R.drawable.bg_lost_connection),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .aspectRatio(1f)
                    .padding(top = 60.dp)
                    .size(317.dp),
            )
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BoldText(
                    text = "Internet Connection Lost", fontSize = size21sp,
                )
                // The explicit line breaks fix where the centred text wraps, and the 24 sp line
                // height spaces the lines out.
                Text(
                    modifier = Modifier.padding(top = 10.dp),
                    text = "The Kiosk has lost its internet connection.\n" +
                            " Please check the network or wired connection, \n" +
                            "or attempt to reboot the system. If you require \n" +
                            "assistance with reconnecting, please contact \n" +
                            "technical support.",
                    fontSize = size17sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp
                )
            }
            YellowButton(Modifier.padding(top = 44.dp), "Retry") { }
        }
    }

}
