/*
 * Backs a screen where the user enters a server address on a keypad and connects to it. Startup
 * calls delayInit, which copies the stored address into ip. Key presses then edit ip and recompute
 * ipState, and doConnect posts a processing event and reports whether connectToServer returned 0.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.BaseUIState
import com.telletro.kds.util.IpUtil
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ConnectionHostViewModel(
  private val application: Application
) : AndroidViewModel(application) {
    internal val TAG by lazy { "ConnectionHostViewModel" }
    private val _ip: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    val ip: MutableStateFlow<String> = _ip
    private val _ipState: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }
    val ipState: MutableStateFlow<Boolean> = _ipState

    init {
        viewModelScope.launch {
            // The suspension makes delayInit run after the constructor has finished. This lets the
            // later ipJob initializer (null) run before delayInit, so it cannot reset the job that
            // delayInit stores.
            delay(1L)
            delayInit()
        }
    }

    private val scope: CoroutineScope by lazy {
        CoroutineScope(
            Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { coroutineContext, throwable ->
                LocalLog.e(TAG, "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}")
            }
        )
    }

    private var ipJob: Job? = null

    override fun onCleared() {
        super.onCleared()
        // The stored-address collector runs in this separate scope, so it is not stopped with
        // viewModelScope and must be cancelled here.
        scope.cancel()
    }

    /**
     * Keeps _ip in step with the stored address. It collects in scope, not viewModelScope, and
     * scope is cancelled when the view model is cleared. Each call replaces the previous collector.
     */
    fun delayInit() {
        ipJob?.cancel()
        ipJob = kit()
            .account()
            .settings
            .ipAddress
            .onEach {
                _ip.value = it
            }
            .launchIn(scope)
    }

    fun updateIpState(state: Boolean) {
        _ipState.value = state
    }

    private fun determineIp() {
        // Sets true when the text is non-empty and IpUtil rejects it, so an empty field never
        // shows as invalid.
        _ipState.value = ip.value.isNotEmpty() && !IpUtil.isIp(ip.value)
    }

    fun writeIpAddress(body: KeyboardPressBean) {
        _ip.value = when (body.type) {
            KeyboardPressEnum.PRESS_DELETE -> {
                // Removes one character, so "10.0." becomes "10.0". A delete on an empty field
                // leaves it empty.
                if (ip.value.isNotEmpty()) {
                    ip.value.dropLast(1)
                } else {
                    ""
                }
            }

            else -> {
                // 追加按键输入的字符
                ip.value + body.text
            }
        }
        // Runs after every key press, so it overwrites any value set earlier through
        // updateIpState.
        determineIp()
    }

    fun doConnect(result: (Boolean) -> Unit) {
        viewModelScope.launch {
            postEvent(BaseUIState.Processing)
            // Any return code other than 0 reports false. If the view model is cleared first, the
            // coroutine is cancelled and result may never be called.
            result(kit().account().connectToServer(ip.value, true) == 0)
        }
    }
}
