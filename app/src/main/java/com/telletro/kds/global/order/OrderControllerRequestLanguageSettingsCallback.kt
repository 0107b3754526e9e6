/*
 * Turns a callback-style request for merchant language settings into a Result handed to a
 * suspended coroutine; the instance holds that coroutine's continuation and resumes it once on
 * each path through invoke.
 */
package com.telletro.kds.global.order

import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class OrderControllerRequestLanguageSettingsCallback(
    private val continuation: CancellableContinuation<Result<List<MerchantLanguageSettingEntity>>>
) : (ResponseProtocol<List<MerchantLanguageSettingEntity>>?, Throwable?) -> Unit {
    override fun invoke(
        result: ResponseProtocol<List<MerchantLanguageSettingEntity>>?,
        error: Throwable?
    ) {
        // An error takes precedence over any response that arrives with it, and the early return
        // keeps the continuation from being resumed a second time.
        error?.let {
            continuation.resume(Result.failure(it))
            return@invoke
        }

        if (result?.isSuccess() == true) {
            continuation.resume(Result.success(result.data))
        } else {
            continuation.resume(Result.failure(Exception("response failed: ${result?.code}")))
        }
    }
}
