package com.coder.vincent.sharp_retrofit.call_adapter.flow.sync

import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response

/**
 * Executes the call in the collector's context and emits the whole response once, successful or
 * not.
 */
class ResponseFlowCallAdapter(private val responseBodyType: Type) : CallAdapter<Type, Flow<Response<Type>>> {

    override fun responseType(): Type = responseBodyType

    override fun adapt(call: Call<Type>): Flow<Response<Type>> = flow {
        emit(call.clone().execute())
    }
}
