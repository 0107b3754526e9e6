package com.evrivex.clientlib

/**
 * Result of one [NetClient] request; T is the response type the answer is parsed into.
 */
interface NetCallback<T> {
    fun onResult(data: T)

    fun onFail(e: Throwable?)

    fun onComplete()
}
