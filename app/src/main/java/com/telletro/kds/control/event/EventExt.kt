/*
 * Thin wrappers over the default EventBus. Registration and unregistration check isRegistered
 * first, so repeated calls do nothing. The post helpers wrap a toast string or resource in an
 * EventToast, or turn a loading flag into a BaseUIState.
 */
package com.telletro.kds.control.event

import androidx.annotation.StringRes
import com.telletro.kds.transfer.http.BaseUIState
import org.greenrobot.eventbus.EventBus

/**
 * Checking first matters because EventBus throws if the same subscriber registers twice.
 */
fun Any.registerEvent() {
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
}

fun Any.unRegisterEvent() {
    if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this)
    }
}

fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

fun postToastEvent(@StringRes stringRes: Int, isLongMessage: Boolean = false) {
    postEvent(EventToast.ToastResource(stringRes, isLongMessage))
}

fun postToastEvent(toastString: String, isLongMessage: Boolean = false) {
    postEvent(EventToast.ToastString(toastString, isLongMessage))
}

/**
 * true posts Processing and false posts Success, so listeners see hiding the loader as a success
 * state.
 */
fun postLoadingEvent(show:Boolean){
    if (show){
        postEvent(BaseUIState.Processing)
    }else{
        postEvent(BaseUIState.Success)
    }
}
