package com.coder.vincent.sharp_retrofit.call_adapter.flow.sync

import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException

/**
 * Executes the call in the collector's context and emits its body once; a non-2xx response throws
 * an [HttpException] that carries the response.
 */
class BodyFlowCallAdapter(private val responseBodyType: Type) : CallAdapter<Any, Flow<Any>> {

    override fun responseType(): Type = responseBodyType

    override fun adapt(call: Call<Any>): Flow<Any> = flow {
        val response = call.clone().execute()
        if (response.isSuccessful) {
            emit(response.body() ?: throw NullPointerException("Response body was null but the body type was declared as non-null"))
        } else {
            throw HttpException(response)
        }
    }
}
