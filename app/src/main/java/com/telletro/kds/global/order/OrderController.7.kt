package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import com.telletro.kds.data.entity.LanguageDetailVO
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow

class OrderController : AccountContext {
    companion object {
        /**
         * Wait between retries, in milliseconds (5 s).
         */
        private const val DELAY_TIME_EACH_CALL_API = 5000L
    }

    /**
     * Null until the first successful load.
     */
    private val _languageSettings: MutableStateFlow<List<MerchantLanguageSettingEntity>?> = MutableStateFlow(null)

    private val _orderTypeLanguageSettings: MutableStateFlow<LanguageDetailVO?> = MutableStateFlow(null)

    // Loads the language settings in the background, retrying after a delay until a request succeeds.
    private fun reloadLanguageSettings() {
        jobLoadLanguageSettings = scope.launch {
            val codeState = requestLanguageSettings()
            // If cancelled while the request was pending, stop without publishing or retrying.
            if (!isActive) {
                return@launch
            }
            if (!codeState.isFailure) {
                _languageSettings.value = codeState.getOrNull()
                // Clearing the job reference marks that no load is in progress.
                jobLoadLanguageSettings = null
                return@launch
            }

            LocalLog.w(TAG, "reloadLanguageSettings failed: ${codeState.exceptionOrNull()?.stackTraceToString()}")

            delay(DELAY_TIME_EACH_CALL_API)

            // Retries by launching a fresh job that replaces jobLoadLanguageSettings; this job
            // then ends.
            reloadLanguageSettings()
        }
    }

    /**
     * A callback with neither settings nor error still becomes a failure, via
     * IllegalStateException.
     */
    private suspend fun requestLanguageSettings(): Result<List<MerchantLanguageSettingEntity>> =
        suspendCancellableCoroutine { continuation ->
            network().getMerchantLanguageSettings { settings, error ->
                continuation.resume(
                    if (settings != null) Result.success(settings)
                    else Result.failure(error ?: IllegalStateException())
                )
            }
        }


    // Loads the order type language settings in the background, retrying after a delay until a request succeeds.
    private fun reloadOrderTypeLanguageSettings() {
        jobLoadOrderTypeLanguageSettings = scope.launch {
            val codeState = requestOrderTypeLanguageSettings()
            if (!isActive) {
                return@launch
            }
            if (!codeState.isFailure) {
                _orderTypeLanguageSettings.value = codeState.getOrNull()
                jobLoadOrderTypeLanguageSettings = null
                return@launch
            }

            LocalLog.w(TAG, "reloadOrderTypeLanguageSettings failed: ${codeState.exceptionOrNull()?.stackTraceToString()}")

            delay(DELAY_TIME_EACH_CALL_API)

            reloadOrderTypeLanguageSettings()
        }
    }

    /**
     * Depends on _languageSettings: while it is null or has no ids, this fails with "No language
     * settings", so the retry loop polls every 5 s until language settings arrive.
     */
    private suspend fun requestOrderTypeLanguageSettings(): Result<LanguageDetailVO> =
        _languageSettings
            .value
            ?.map { it.id }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                suspendCancellableCoroutine { continuation ->
                    network().getMerchantOrderTypeLanguageSettings(it) { detail, error ->
                        continuation.resume(
                            if (detail != null) Result.success(detail)
                            else Result.failure(error ?: IllegalStateException())
                        )
                    }
                }
            } ?: Result.failure(Exception("No language settings"))


}
