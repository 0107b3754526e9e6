package com.coder.vincent.sharp_retrofit.call_adapter.flow

import com.coder.vincent.sharp_retrofit.call_adapter.flow.async.AsyncBodyFlowCallAdapter
import com.coder.vincent.sharp_retrofit.call_adapter.flow.async.AsyncResponseFlowCallAdapter
import com.coder.vincent.sharp_retrofit.call_adapter.flow.sync.BodyFlowCallAdapter
import com.coder.vincent.sharp_retrofit.call_adapter.flow.sync.ResponseFlowCallAdapter
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import retrofit2.CallAdapter
import retrofit2.Response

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
