/*
 * Turns each attribute processing result into feedback: it re-enables clicks, then posts a failure
 * toast or, for a successful non-cancel request, a full or partial completion toast.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

internal class AttrResultHandler(
    private val pAttr : ItemHomeOrderContent.Attr,
    private val resources: Resources,
    private val isCancel: Boolean,
    private val count: Double,
)  : suspend (Int) -> Unit {

    override suspend fun invoke(value: Int) {
        pAttr.isEnableClick.value = true
        // Zero is success; any other value shows the failure toast, even when cancelling.
        if ( value != 0){
            postToastEvent(
                resources.getString(R.string.label_process_fail)
            )
        }else if ( !isCancel){
            // Example: total 5 with 1 already processed gives the full toast for count 5 and the
            // partial toast for count 3 (below 4), but no toast for count 4.
            if ( count == pAttr.originTotalQuality.doubleValue ){
                postToastEvent(
                    resources.getString(R.string.item_completion_successful_text)
                )
            }else if (count < pAttr.originTotalQuality.doubleValue - pAttr.originProcessedQuality.doubleValue) {
                postToastEvent(
                    resources.getString(R.string.partial_item_completion_successful_text)
                )
            }
        }
    }
}
