/*
 * Shows an HTML page bundled in the app's assets, full-screen on a white background, by hosting an
 * Android WebView inside Compose through AndroidView. The WebView is built once and loads the
 * local file straight away, with JavaScript turned off.
 */
package com.telletro.kds.ui.page.privacy

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PrivacyPage(modifier: Modifier = Modifier) {
    // The padding comes after the background, so the white also fills the 20dp gaps above and
    // below the page.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 0.dp, vertical = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The factory runs only when the view is first created, and there is no update lambda, so
        // recomposition does not reload the page.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = false
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    // These two settings lay the page out at its viewport width and zoom out so it
                    // first fits the screen width.
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing the URL to another app.
                    webViewClient = WebViewClient()
                    loadUrl("file:///android_asset/privacy.html")
                }
            }
        )
    }
}
