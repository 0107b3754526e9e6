/*
 * Bridges a Retrofit callback to a suspended coroutine: each callback outcome resumes the
 * continuation once, with the body on success or an exception otherwise.
 */
package com.coder.vincent.sharp_retrofit.call_adapter.flow.async

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Resumes the continuation with the response body, or with an [HttpException] on an unsuccessful response.
 */
class AsyncBodyCallback(private val continuation: CancellableContinuation<Any>): Callback<Any> {

	override fun onResponse(call: Call<Any>, response: Response<Any>) {
		if (response.isSuccessful) {
			val body = response.body()
			// A successful response can still have no body, such as a 204; the continuation takes
			// non-null Any, so this case fails instead.
			if (body == null) {
				continuation.resumeWithException(NullPointerException("Response body was null"))
			} else {
				continuation.resume(body)
			}
		} else {
			continuation.resumeWithException(HttpException(response))
		}
	}

	override fun onFailure(call: Call<Any>, t: Throwable) {
		// Transport errors are rethrown at the suspended caller.
		continuation.resumeWithException(t)
	}
}
