package com.telletro.kds.ui.base.webview

import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import java.lang.ref.WeakReference

object WebViewCacheHolder {

    /**
     * Held weakly, so the WebView can be garbage-collected once unused; getInstance then builds a
     * fresh one.
     */
    private var webViewRef: WeakReference<WebView>? = null

    /**
     * Creates the cached WebView once the current thread's message queue is idle.
     */
    fun initWebView(context: Application) {
        if (webViewRef === null) {
            Looper.myQueue().addIdleHandler {
                webViewRef = WeakReference(createWebView(context))
                // Returning false removes this idle handler after its first run.
                false
            }
        }
    }

    /**
     * Returns the cached WebView, creating a new one if none is held.
     */
    fun getInstance(context: Context): WebView {
        var webView = webViewRef?.get()

        if (webView === null) {
            webView = createWebView(context)
            webViewRef = WeakReference(webView)
        }

        return webView
    }

    private fun createWebView(context: Context): WebView {
        return WebView(context)
    }
}
