/*
 * Wraps the NetClient singleton to open the long connection and send labelled data, filling in the
 * shop id, the fixed token and version strings, and the device serial. The shorter sendData
 * overloads funnel into the eight-argument one, which points the client at HttpConstants.HOST_IP
 * and adds client_name before sending.
 */
package com.telletro.kds.transfer.netty

import com.evrivex.clientlib.NetCallback
import com.evrivex.clientlib.NetClient
import com.telletro.kds.data.cache.AppDataCenter
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.HttpConstants
import com.telletro.kds.util.DeviceUtils
import java.util.HashMap
import kotlin.jvm.JvmStatic

object SendToContentServer {
    @JvmStatic
    fun <T> initServer(
        callback: NetCallback<T>?
    ) {
        val netClientInstance = NetClient.getInstance()
        val values = HashMap<String, String>()
        values["app_id"] = "YOUR_APP_ID"
        // An empty configured name maps to null, so the Elvis operator falls back to the system
        // device name.
        val deviceName = kit().account().settings.deviceName.value.let {
            if (it.isNotEmpty()) {
                it
            } else null
        } ?: DeviceUtils.getDeviceName()
        values["client_name"] = deviceName
        netClientInstance.initLongConnect(
            HttpConstants.SHOP_ID,
            "000000111",
            DeviceUtils.getSN(),
            "1.0.11",
            values,
            callback
        )
    }

    @JvmStatic
    fun <T> sendData(label: String?, callback: NetCallback<T>?) {
        // Null params still produce a map containing client_name.
        sendData(label, null, callback)
    }

    @JvmStatic
    fun <T> sendData(
        label: String?,
        params: Map<String, String>?,
        callback: NetCallback<T>?
    ) {
        // This overload passes isKeep as false.
        sendData(
            label,
            HttpConstants.SHOP_ID,
            "000000111",
            DeviceUtils.getSN(),
            params,
            false,
            "1.0.11",
            callback
        )
    }

    @JvmStatic
    fun <T> sendData(
        label: String?,
        shopId: String?,
        token: String?,
        msn: String?,
        params: Map<String, String>?,
        isKeep: Boolean,
        version: String?,
        callback: NetCallback<T>?
    ) {
        val netClientInstance = NetClient.getInstance()
        // The server IP is assigned on every send, just before the client's own sendData call.
        netClientInstance.mServerIp = HttpConstants.HOST_IP
        val paramsMap = HashMap<String, String>()
        params?.let {
            paramsMap.putAll(it)
        }
        // Unlike initServer, this always uses the system device name, even when a custom one is
        // configured, and it overwrites any client_name supplied in params.
        paramsMap["client_name"] = DeviceUtils.getDeviceName()
        netClientInstance.sendData(label, shopId, token, msn, paramsMap, isKeep, version, callback)
    }

    /**
     * Recomputed on every access rather than cached; the sendData paths above take the shop id
     * from HttpConstants.SHOP_ID, not from this property.
     */
    val shopId get() = AppDataCenter.getMerchantId()
    val token get() = AppDataCenter.getToken()
}
