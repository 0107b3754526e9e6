/*
 * Bridges the print range filter request's callback to a suspended coroutine: whatever the client
 * library reports is folded into one Result that resumes the held continuation.
 */
package com.telletro.kds.global.order

import com.evrivex.clientlib.ResponseProtocol
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class OrderControllerRequestPrintRangeFilterCallback(
    private val continuation: CancellableContinuation<Result<KdsPrintRangeFilter>>
) : (ResponseProtocol<KdsPrintRangeFilter>?, Throwable?) -> Unit {
    override fun invoke(
        result: ResponseProtocol<KdsPrintRangeFilter>?,
        error: Throwable?
    ) {
        error?.let {
            continuation.resume(Result.failure(it))
            return@invoke
        }

        // Success requires a non-null response whose isSuccess returns true; that response's data
        // becomes the success value.
        if (result?.isSuccess() == true) {
            continuation.resume(Result.success(result.data))
        } else {
            continuation.resume(Result.failure(Exception("response failed: ${result?.code}")))
        }
    }
}
