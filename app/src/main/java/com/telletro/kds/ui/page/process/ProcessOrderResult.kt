/*
 * Re-enables clicks on the given order, then posts a toast: the completion hint when the result is
 * 0, and the processing-failure label for any other result.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder

fun processOrderResult(
    result: Int,
    pOrder: ItemHomeOrder,
    resources: Resources
) {
    // Clicks are re-enabled whatever the result; only 0 gives the completion message.
    pOrder.isEnableClick.value = true
    if (result != 0) postToastEvent(toastString = resources.getString(R.string.label_process_fail))
    else postToastEvent(toastString = resources.getString(R.string.order_complete_hint_text))
}
