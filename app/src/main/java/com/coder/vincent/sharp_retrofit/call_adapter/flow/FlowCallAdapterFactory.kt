package com.coder.vincent.sharp_retrofit.call_adapter.flow

import com.coder.vincent.sharp_retrofit.call_adapter.flow.async.AsyncBodyFlowCallAdapter
import com.coder.vincent.sharp_retrofit.call_adapter.flow.async.AsyncResponseFlowCallAdapter
import com.coder.vincent.sharp_retrofit.call_adapter.flow.sync.BodyFlowCallAdapter
import com.coder.vincent.sharp_retrofit.call_adapter.flow.sync.ResponseFlowCallAdapter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Creates the asynchronous or synchronous response flow call adapter for the given body type.
 */
internal fun createResponseFlowCallAdapter(async: Boolean, responseBodyType: Type): CallAdapter<Type, Flow<Response<Type>>> =
    if (async) {
        AsyncResponseFlowCallAdapter(responseBodyType)
    } else {
        ResponseFlowCallAdapter(responseBodyType)
    }

/**
 * Chooses the async or sync body adapter. The return type is inferred from both branches, so
 * changing either adapter's type also changes this function's type.
 */
internal fun createBodyFlowCallAdapter(async: Boolean, responseBodyType: Type) = if (async) {
    AsyncBodyFlowCallAdapter(responseBodyType)
} else {
    BodyFlowCallAdapter(responseBodyType)
}

/**
 * Lets service methods return Flow<T> (the body; a non-2xx response throws HttpException) or
 * Flow<Response<T>> (every response). Each collection runs a fresh copy of the call. With async
 * the call is enqueued on OkHttp's dispatcher, otherwise it is executed in the collector's context.
 */
class FlowCallAdapterFactory private constructor(private val async: Boolean) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Flow::class.java || returnType !is ParameterizedType) return null
        val flowType = getParameterUpperBound(0, returnType)
        if (getRawType(flowType) != Response::class.java) {
            return createBodyFlowCallAdapter(async, flowType)
        }
        if (flowType !is ParameterizedType) return null
        return createResponseFlowCallAdapter(async, getParameterUpperBound(0, flowType))
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(async: Boolean = true): FlowCallAdapterFactory = FlowCallAdapterFactory(async)
    }
}
