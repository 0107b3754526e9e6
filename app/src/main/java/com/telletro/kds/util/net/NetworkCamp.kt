/*
 * Watches for networks that have internet capability over Ethernet, Wi-Fi or cellular, and hands
 * each newly available Network to onNetworkChange. Register and unregister share one callback
 * object. isRegister guards both, so registering twice or unregistering without registering does
 * nothing.
 */
package com.telletro.kds.util.net

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.telletro.kds.util.log.LocalLog
import java.util.concurrent.atomic.AtomicBoolean

class NetworkCamp(
    private val application: Application,
    private val onNetworkChange: (Network) -> Unit
) {

    companion object {
        private const val TAG = "NetworkCamp"
    }

    private val isRegister = AtomicBoolean(false)

    /**
     * Only onAvailable reaches onNetworkChange, so capability changes and lost networks are not
     * forwarded. No Handler is passed, so the lambda runs on the thread ConnectivityManager uses
     * for callbacks, not on the main thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            LocalLog.d(TAG, "onAvailable: ")
            onNetworkChange.invoke(network)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        }
    }

    @Synchronized
    fun registerNetworkCallback() {
        // The flag flips before the system call, so every later call is a no-op until unregister
        // clears it.
        if (isRegister.compareAndSet(false, true)) {
            // 注册网络变化回调
            val connectivityManager =
                application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Transport types in one request are alternatives: a network matches if it has any one
            // of them plus internet capability.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                networkCallback
            )
        }
    }

    @Synchronized
    fun unregisterNetworkCallback() {
        // The flag is cleared first, so a later register call can register the same callback
        // object again.
        if (isRegister.compareAndSet(true, false)) {
            // 注销网络变化回调
            try {
                application.getSystemService(Context.CONNECTIVITY_SERVICE)
                    .let { it as ConnectivityManager }
                    .unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                // Exceptions from unregister are swallowed, for example when the system no longer
                // knows the callback.
                e.printStackTrace()
            }
        }
    }
}
