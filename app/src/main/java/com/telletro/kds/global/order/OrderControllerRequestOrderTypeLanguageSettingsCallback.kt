/*
 * Adapts the callback of an order-type language settings request to a waiting coroutine, turning
 * the response or error into a Result and resuming the held continuation with it.
 */
package com.telletro.kds.global.order

import com.evrivex.clientlib.ResponseProtocol
import com.telletro.kds.data.entity.LanguageDetailVO
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class OrderControllerRequestOrderTypeLanguageSettingsCallback(
    private val continuation: CancellableContinuation<Result<LanguageDetailVO>>
) : (ResponseProtocol<LanguageDetailVO>?, Throwable?) -> Unit {
    override fun invoke(
        result: ResponseProtocol<LanguageDetailVO>?,
        error: Throwable?
    ) {
        error?.let {
            continuation.resume(Result.failure(it))
            return@invoke
        }

        if (result?.isSuccess() == true) {
            continuation.resume(Result.success(result.data))
        } else {
            // A null response and a response whose isSuccess is false both end here; a null
            // response yields the message "response failed: null".
            continuation.resume(Result.failure(Exception("response failed: ${result?.code}")))
        }
    }
}
