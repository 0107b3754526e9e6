/*
 * Draws a subclass's Compose page and layers request-progress and toast feedback on top of it.
 * Main-thread EventBus handlers write four Compose state fields, and each write recomposes the Box
 * set up in onCreate. registerEvent in onCreate is paired with unRegisterEvent in onDestroy, so
 * the handlers are wired only between those two calls. A short toast is cleared by a
 * LaunchedEffect after it is shown once, while long and dialog toasts are cleared by their own
 * onDismiss callbacks.
 */
package com.telletro.kds.ui.base

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.telletro.kds.control.event.EventToast
import com.telletro.kds.control.event.registerEvent
import com.telletro.kds.control.event.unRegisterEvent
import com.telletro.kds.transfer.http.BaseUIState
import com.telletro.kds.ui.dialog.DialogProcessing
import com.telletro.kds.ui.style.NormalToast
import com.telletro.kds.ui.style.ToastDialogMessage
import com.telletro.kds.ui.style.ToastDialogState
import com.telletro.kds.ui.style.ToastLongMessage
import com.telletro.kds.ui.style.ToastState
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity base that draws the page content with a processing overlay and toasts on top of it.
 * Both are driven by EventBus events (see MyEventBusIndex): BaseUIState shows or hides the
 * overlay, a Failed state and EventToast show a toast.
 */
open class BaseProcessingActivity : ComponentActivity() {

    private var isProcessing by mutableStateOf(false)

    // Short toasts go out as a system toast once; long ones stay as a bottom message for 3 s.
    private var shortToast by mutableStateOf(ToastState())
    private var longToast by mutableStateOf(ToastState())
    /**
     * Null means no dialog toast. A ToastDialog event sets it, and the dialog's onDismiss sets it
     * back to null.
     */
    private var dialogToast by mutableStateOf<ToastDialogState?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
        setContent {
            Box(Modifier.fillMaxSize()) {
                SetRealContent()
                // Drawn after SetRealContent, so the overlay covers the page.
                if (isProcessing) DialogProcessing()
                val short = shortToast
                if (short.isShow) {
                    NormalToast(short.message)
                    // Resetting to a default ToastState sets isShow to false, so NormalToast
                    // leaves the composition after a single showing.
                    LaunchedEffect(short) { shortToast = ToastState() }
                }
                ToastLongMessage(state = longToast, onDismiss = { longToast = ToastState() })
                dialogToast?.let { ToastDialogMessage(state = it, onDismiss = { dialogToast = null }) }
            }
        }
    }

    @Composable
    open fun SetRealContent() {
    }

    /**
     * Open so a subclass can change how ToastResource ids become text.
     */
    open fun loadToastString(resId: Int): String = getString(resId)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIStateChange(state: BaseUIState) {
        when (state) {
            is BaseUIState.Processing -> isProcessing = true
            is BaseUIState.Success -> isProcessing = false
            is BaseUIState.Failed -> {
                // A failure also ends processing, so the overlay is hidden before the error toast
                // appears.
                isProcessing = false
                // A Failed message always goes out as a short toast.
                showToast(state.msg, false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToastEvent(event: EventToast) {
        when (event) {
            is EventToast.ToastDialog -> dialogToast = event.state
            is EventToast.ToastResource -> showToast(loadToastString(event.stringRes), event.isLongMessage)
            is EventToast.ToastString -> showToast(event.toastString, event.isLongMessage)
        }
    }

    private fun showToast(message: String, isLongMessage: Boolean) {
        // A new message replaces any toast of the same kind that is still showing.
        if (isLongMessage) longToast = ToastState(true, message) else shortToast = ToastState(true, message)
    }

    override fun onDestroy() {
        unRegisterEvent()
        super.onDestroy()
    }
}
