/*
 * Serves as the coroutine exception handler for an order controller's scope, logging the message
 * and full stack trace of each uncaught exception under the controller's TAG.
 */
package com.telletro.kds.global.order

import com.telletro.kds.util.log.LocalLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OrderControllerScopeExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val controller: OrderController
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // This only logs; nothing here restarts the failed coroutine or reports the failure
        // anywhere else.
        LocalLog.e(controller.TAG, "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}")
    }
}
