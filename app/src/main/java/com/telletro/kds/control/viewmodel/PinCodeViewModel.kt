/*
 * Tracks a PIN as it is typed, one PinCodePassword slot per digit in a Compose state list, and
 * checks the full PIN through the account kit. Each key press fills the first empty slot, and once
 * every slot is filled the digits are joined and submitted. Resizing, typing, deleting and
 * resetting all run on viewModelScope under the lockPinCodeList mutex, so they never interleave. A
 * failed check raises shouldShake, and onShakeAnimationComplete lowers it and empties the slots.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.BaseUIState
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PinCodeViewModel(
    private val application: Application
) : AndroidViewModel(application) {
    internal val TAG by lazy { "ConnectionHostViewModel" }

    /**
     * A failed check sets this to true; a successful check or onShakeAnimationComplete sets it
     * back to false.
     */
    private val _shouldShake by lazy { MutableStateFlow(false) }
    val shouldShake = _shouldShake.asStateFlow()

    val lockPinCodeList = Mutex()
    /**
     * Hold lockPinCodeList for every change, since the merchant-info collector may resize this
     * list while a key press is being handled.
     */
    val pinCodePasswordList by lazy { mutableStateListOf<PinCodePassword>() }

    // ✅ 使用 SupervisorJob + 自定义异常处理器
    private val scope by lazy {
        // The SupervisorJob keeps one failed child from cancelling the others, and uncaught errors
        // are only logged.
        CoroutineScope(
            Dispatchers.IO
                    + SupervisorJob()
                    + CoroutineExceptionHandler { _, throwable ->
                LocalLog.e(
                    TAG,
                    "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}"
                )
            }
        )
    }

    val pinCodeLength = mutableIntStateOf(4)

    init {
        // The short delay suspends, so the setup starts only after construction has finished.
        viewModelScope.launch {
            delay(1)
            scope.launch {
                delayInit()
            }
        }
    }

    /**
     * Connects to the server only when both an IP address and a shop id are stored. It then keeps
     * the slot count matched to the merchant's PIN length, using four when merchant info or its
     * length is null.
     */
    fun delayInit() {
        if (!(kit().account().settings.ipAddress.value.let { it.isNotEmpty() }
                    && kit().account().settings.getShopId().let { !it.isNullOrEmpty() })) {
        } else {
            scope.launch {
                kit().account().connectToServer(kit().account().settings.ipAddress.value, true)
            }
        }

        kit().account().settings.stateMerchantInfo.onEach {
            val pinLen: Int = it?.pinCodeLength ?: 4

            lockPinCodeList.withLock {
                // return@onEach skips only this emission, and withLock still releases the mutex.
                if (pinCodePasswordList.size == pinLen) return@onEach

                if (pinCodePasswordList.size < pinLen) {
                    (pinCodePasswordList.size..pinLen - 1).forEach { i ->
                        pinCodePasswordList.add(PinCodePassword())
                    }
                } else {
                    // With 6 slots and a length of 4, lastIndex is 5, so indexes 4 and 5 each
                    // remove one slot from the end, leaving 4 slots and keeping any digits already
                    // typed in them.
                    val lastIndex = pinCodePasswordList.size - 1
                    val min = pinLen
                    if (min <= lastIndex) {
                        (min..lastIndex).forEach { i ->
                            pinCodePasswordList.removeAt(pinCodePasswordList.size - 1)
                        }
                    }
                }

                pinCodeLength.intValue = pinLen
            }
        }.launchIn(viewModelScope)
    }

    /**
     * When code is empty, the call only checks again whether every slot is filled. result is
     * called only after a full PIN has been submitted.
     */
    fun pinCodeVerification(
        code: String = "",
        result: (Int) -> Unit
    ) {
        viewModelScope.launch {
            // 这里必须使用try/finally写法，如果lock()后抛异常，后面的unlock()不会执行，死锁了。
            lockPinCodeList.withLock {
                if (code.isNotEmpty()) {
                    // If every slot is already filled, the new digit is dropped.
                    val passwordIndex =
                        pinCodePasswordList.indexOfFirst { pinCodePassword -> !pinCodePassword.isInput }
                    if (passwordIndex != -1) {
                        val pinCodePassword = pinCodePasswordList[passwordIndex].copy(
                            value = code,
                            isInput = true
                        )
                        pinCodePasswordList[passwordIndex] = pinCodePassword
                    }
                }

                // These returns still unlock the mutex, because withLock releases it in a finally
                // block.
                if (pinCodePasswordList.isEmpty()) return@launch
                if (pinCodePasswordList.all { it.isInput } == false) return@launch

                val code =
                    pinCodePasswordList.joinToString("") { pinCodePassword -> pinCodePassword.value }
                // 密码已经输完，验证pin code
                postEvent(BaseUIState.Processing)
                val res = kit().account().checkPinCode(code)

                when (res) {
                    0 -> {
                        // 验证成功
                        _shouldShake.value = false

                        // The slots are emptied in place, so their count stays the same.
                        pinCodePasswordList.replaceAll { PinCodePassword() }
                    }

                    1 -> {
                        // 验证错误
                        _shouldShake.value = true
                    }

                    2 -> {
                        // 验证错误
                        _shouldShake.value = true

                        // For example, a format of 6 rebuilds the list as six empty slots, and
                        // pinCodeLength is updated to match.
                        val length: Int = kit().account().settings.shopPinCodeFormat ?: 4
                        pinCodePasswordList.clear()
                        (1..length).forEach { i ->
                            pinCodePasswordList.add(PinCodePassword())
                        }
                        pinCodeLength.intValue = length
                    }
                }

                // This runs while the lock is still held.
                result.invoke(res)
            }
        }
    }

    /**
     * If no slot is filled, this does nothing.
     */
    fun pinCodeDelete() {
        viewModelScope.launch {
            lockPinCodeList.withLock {
                if (pinCodePasswordList.any { pinCodePassword -> pinCodePassword.isInput }) {
                    val passwordIndex =
                        pinCodePasswordList.indexOfLast { pinCodePassword -> pinCodePassword.isInput }
                    val pinCodePassword = pinCodePasswordList[passwordIndex].copy(
                        value = "",
                        isInput = false
                    )
                    pinCodePasswordList[passwordIndex] = pinCodePassword
                }
            }
        }
    }

    /**
     * With result 1 the typed digits stay in their slots until this runs.
     */
    fun onShakeAnimationComplete() {
        viewModelScope.launch {
            lockPinCodeList.withLock {
                _shouldShake.value = false
                pinCodePasswordList.replaceAll { PinCodePassword() }
            }
        }
    }
}
