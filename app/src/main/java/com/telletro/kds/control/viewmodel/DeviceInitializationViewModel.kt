/*
 * Holds device-name and print-scheme state for a setup screen as StateFlows fed from the account's
 * settings and printer flows. Construction defers delayInit onto a private IO scope with a
 * supervisor job and a logging exception handler. delayInit subscribes to the device name, the
 * selected scheme id combined with the scheme list, and the printer list, then starts a printer
 * refresh. onCleared cancels the refresh job and the private scope, which ends every subscription.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.global.kit
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class DeviceInitializationViewModel(application: Application) : AndroidViewModel(application) {
    private val application = getApplication<Application>()

    private val TAG by lazy { "DeviceInitializationViewModel" }

    private val _deviceName by lazy { MutableStateFlow("") }
    val deviceName = _deviceName

    private val _deviceNameValid by lazy { MutableStateFlow(false) }
    val deviceNameValid = _deviceNameValid

    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { coroutineContext, throwable ->
            LocalLog.e(TAG, "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}")
        }
        )
    }

    private val _printThemeList by lazy { MutableStateFlow(listOf<PrintSchemeEntity>()) }
    val printThemeList = _printThemeList

    private val _printTheme by lazy { MutableStateFlow(PrintSchemeEntity()) }
    val printTheme = _printTheme

    init {
        // The one-millisecond delay lets delayInit start only after construction returns, and the
        // work itself then runs on the IO scope.
        viewModelScope.launch {
            delay(1)
            scope.launch {
                delayInit()
            }
        }
    }

    private var printerThemeJob: Job? = null

    // Cancels the previous refresh job before replacing it
    private fun setPrinterThemeJob(value: Job) {
        printerThemeJob?.let {
            it.cancel()
        }
        printerThemeJob = value
    }

    override fun onCleared() {
        printerThemeJob?.cancel()
        scope.cancel()
        super.onCleared()
    }

    // Refreshes the printers and retries after a second when the refresh reports a non-zero result
    internal fun refreshPrinterTheme() {
        setPrinterThemeJob(scope.launch {
            kit().account().printers.let { printers ->
                printers.startRefresh { result ->
                    if (result != 0) {
                        // The retry is its own coroutine on scope, so cancelling printerThemeJob
                        // does not stop it; only cancelling scope does.
                        scope.launch {
                            delay(1000)
                            refreshPrinterTheme()
                        }
                    }
                }

            }
        })
    }

    fun delayInit() {
        kit().account().settings.deviceName.onEach {
            _deviceName.value = it
            // Validity is only a length check: "A" is invalid, "AB" is valid, and a 201-character
            // name is invalid.
            _deviceNameValid.value = _deviceName.value.length in 2..200
        }.launchIn(scope)

        // Combining with the list re-runs the selection when schemes arrive after the id, so a
        // late list still picks the right scheme.
        kit().account().settings.filterPrinterSchemeId.combine(_printThemeList) { id, _ -> id }.onEach {
            // With no matching id, for example while the list is still empty, a default
            // PrintSchemeEntity is selected.
            _printTheme.value =
                _printThemeList.value.indexOfFirst { item -> item.id == it }.let { it1 ->
                    if (it1 != -1) {
                        printThemeList.value[it1]

                    } else {
                        PrintSchemeEntity()
                    }
                }
        }.launchIn(scope)

        kit().account().printers.printers.onEach {
            _printThemeList.value = it
        }.launchIn(scope)

        refreshPrinterTheme()
    }

    /**
     * A later emission from the settings subscription overwrites text written here.
     */
    fun writeDeviceName(text: String) {
        _deviceName.value = text
        _deviceNameValid.value = _deviceName.value.length in 2..200
    }
}
