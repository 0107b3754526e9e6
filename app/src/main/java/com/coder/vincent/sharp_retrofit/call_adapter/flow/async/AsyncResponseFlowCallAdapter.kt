/*
 * Wraps a Retrofit call in a cold flow of its full Response. Each collection clones the call,
 * enqueues the clone and suspends until Retrofit's callback resumes the coroutine.
 */
package com.coder.vincent.sharp_retrofit.call_adapter.flow.async

import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

/**
 * Emits the whole response of the enqueued call once, successful or not; only transport or
 * conversion failures throw. Cancelling the collector cancels the call.
 */
class AsyncResponseFlowCallAdapter(private val responseBodyType: Type) : CallAdapter<Type, Flow<Response<Type>>> {

    override fun responseType(): Type = responseBodyType

    override fun adapt(call: Call<Type>): Flow<Response<Type>> = flow {
        emit(suspendCancellableCoroutine { continuation ->
            val newCall = call.clone()
            continuation.invokeOnCancellation { newCall.cancel() }
            newCall.enqueue(object : Callback<Type> {
                override fun onResponse(call: Call<Type>, response: Response<Type>) {
                    // Non-2xx responses also land here and are emitted as they are, so the
                    // collector must check isSuccessful itself.
                    continuation.resume(response)
                }

                override fun onFailure(call: Call<Type>, t: Throwable) {
                    // The throwable comes out of the suspended call inside emit's argument, so the
                    // flow ends with that error and nothing is emitted.
                    continuation.resumeWithException(t)
                }
            })
        })
    }
}
