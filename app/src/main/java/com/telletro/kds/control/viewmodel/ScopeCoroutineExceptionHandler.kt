/*
 * Coroutine context element that catches uncaught coroutine exceptions and only logs them, under
 * the view model's tag.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.util.log.LocalLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 协程异常处理器
 * @property viewModel HomeOrderViewModel
 */
class ScopeCoroutineExceptionHandler(
    private val viewModel: HomeOrderViewModel
) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {
    /**
     * It is registered under the CoroutineExceptionHandler key, so coroutines with this element in
     * their context send uncaught exceptions here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The message and full stack trace go into one log entry, and the exception is not
        // rethrown.
        LocalLog.e(
            viewModel.TAG,
            "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}"
        )
    }
}
