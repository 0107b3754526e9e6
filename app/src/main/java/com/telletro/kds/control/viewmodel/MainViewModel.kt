/*
 * Tracks main-screen state: a Compose-observable Resources that can be replaced for a new locale,
 * and checks on saved account settings that pick a start route. validIpAddress chooses host setup
 * or PIN entry, and validDeviceInitialization reports through its callback whether setup is
 * complete.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel

import com.telletro.kds.global.kit
import com.telletro.kds.ui.base.route.KdsRouteModel
import com.telletro.kds.util.log.LocalLog

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class MainViewModel(private val application: Application) : AndroidViewModel(application) {
    val TAG by lazy { "MainViewModel" }
    /**
     * Held in MutableState so composables reading it recompose when updateLocale swaps in new
     * resources.
     */
    val resources: MutableState<Resources> = mutableStateOf(application.resources)
    private val scope: CoroutineScope by lazy {
        CoroutineScope(
            Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { context, exception ->
                LocalLog.e(TAG, "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}")
            })
    }


    /**
     * 验证ip地址
     */
    fun validIpAddress(): Any {
        // Only emptiness is checked, so any non-empty address, even a malformed one, routes to
        // PinCode.
        return if (kit().account().settings.ipAddress.value.isEmpty()) {
            KdsRouteModel.ConnectionHost
        } else {
            KdsRouteModel.PinCode
        }
    }

    fun validDeviceInitialization(result: (Boolean) -> Unit) {
        val deviceName = kit().account().settings.deviceName.value
        // A null scheme id becomes an empty string, so missing and empty are treated alike.
        val id = kit().account().settings.filterPrinterSchemeId.value ?: ""
        if (deviceName.isEmpty() || id.isEmpty()) {
            // The callback runs synchronously, before this method returns.
            result(false)
        } else {
            result(true)
        }
    }


    fun updateLocale(locale: Locale) {
        // Copying the current configuration means only the locale changes; the application's own
        // resources stay untouched.
        val config = Configuration(application.resources.configuration)
        config.setLocale(locale)
        val context = application.createConfigurationContext(config)
        resources.value = context.resources
    }

}
