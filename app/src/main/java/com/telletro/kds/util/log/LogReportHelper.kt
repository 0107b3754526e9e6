/*
 * Turns screen and network events into SimpleLog entries and passes them to LogReportManger for
 * upload. Screen events are tagged RUNTIME and carry a type/action map; network events are tagged
 * CONNECT and carry a text message. The capability-based callback goes through setNetInfo, which
 * remembers the last message and skips uploads that repeat it. The other network methods upload on
 * every call.
 */
package com.telletro.kds.util.log

import android.annotation.SuppressLint
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo

object LogReportHelper {

    /**
     * 亮屏
     */
    @JvmStatic
    fun reportScreenOn() {
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.RUNTIME,
                null,
                hashMapOf("type" to "runtime", "action" to "亮屏")
            )
        )
    }

    /**
     * 灭屏
     */
    @JvmStatic
    fun reportScreenOff() {
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.RUNTIME,
                null,
                hashMapOf("type" to "runtime", "action" to "熄屏")
            )
        )
    }

    @JvmStatic
    fun reportNetworkChange(net: NetworkInfo?) {
        // A null NetworkInfo is still reported: connected prints as false, and type and state
        // print as null.
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.CONNECT,
                "NetworkStateChange connected: ${net?.isConnected == true} Type: ${net?.typeName} State: ${net?.state}",
            )
        )
    }

    @JvmStatic
    fun reportNetworkLost() {
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.CONNECT,
                "NetworkStateChange Lost",
            )
        )
    }

    @JvmStatic
    fun reportNetworkAvailable(net: Network) {
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.CONNECT,
                "NetworkStateChange Changed: $net",
            )
        )
    }

    /**
     * The last capabilities message that was sent. It starts empty, and a built message is never
     * empty, so the first capabilities report always uploads.
     */
    private var netInfo = ""

    private fun setNetInfo(value: String) {
        val old = netInfo
        netInfo = value
        // Repeat callbacks with the same network, type and capability flags build an identical
        // string, so they are dropped here.
        if (old != netInfo) {
            LogReportManger.uploadLog(
                UploadLogEntity.SimpleLog(
                    LogScene.CONNECT,
                    "NetworkStateChange: $netInfo",
                )
            )
        }


    }

    @SuppressLint("NewApi")
    @JvmStatic
    fun reportNetworkChange(net: Network, caps: NetworkCapabilities) {
        // The first matching transport wins. A network that reports both Wi-Fi and Ethernet is
        // labelled WiFi, and a network with none of the three transports gets the fallback label.
        val type = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "有线"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "数据"
            else -> "其它"
        }
        // NET_CAPABILITY_INTERNET：系统认为该网络能够访问互联网
        val internetConnected = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

// NET_CAPABILITY_VALIDATED：系统已验证该网络确实能上网（如 Captive Portal 检测通过）
        val internetAvailable = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val msg =
            "$net Type: $type 互联网连接: $internetConnected 互联网可用: $internetAvailable"
        setNetInfo(msg)
    }
}
