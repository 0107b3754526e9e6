/*
 * The toast events sent over EventBus: a styled dialog state, a string resource or literal text.
 * The last two carry a long-duration flag that defaults to false.
 */
package com.telletro.kds.control.event

import androidx.annotation.StringRes
import com.telletro.kds.ui.style.ToastDialogState

sealed class EventToast {
    class ToastDialog(val state: ToastDialogState) : EventToast()

    /**
     * 显示toast弹窗
     * @param stringRes 标题
     */
    class ToastResource(@StringRes val stringRes: Int, val isLongMessage: Boolean = false) :
        EventToast()

    /**
     * 显示toast弹窗
     */
    class ToastString(val toastString: String, val isLongMessage: Boolean = false) :
        EventToast()
}
