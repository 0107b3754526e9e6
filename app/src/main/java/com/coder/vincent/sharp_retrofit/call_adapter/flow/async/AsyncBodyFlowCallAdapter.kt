/*
 * Turns a Retrofit call into a cold flow: each collection clones the call, because a Retrofit Call
 * runs only once, then enqueues the clone and suspends until its callback resumes.
 */
package com.coder.vincent.sharp_retrofit.call_adapter.flow.async

import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.CallAdapter

/**
 * Emits the body of the enqueued call once. Cancelling the collector cancels the call.
 */
class AsyncBodyFlowCallAdapter(private val responseBodyType: Type) : CallAdapter<Any, Flow<Any>> {

    override fun responseType(): Type = responseBodyType

    override fun adapt(call: Call<Any>): Flow<Any> = flow {
        emit(suspendCancellableCoroutine { continuation ->
            val newCall = call.clone()
            // Registered before enqueue, so cancelling during the request also cancels the clone.
            continuation.invokeOnCancellation { newCall.cancel() }
            newCall.enqueue(AsyncBodyCallback(continuation))
        })
    }
}
