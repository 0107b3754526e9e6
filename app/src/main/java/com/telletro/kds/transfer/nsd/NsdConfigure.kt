/*
 * Holds the shared NSD service name, protocol, type format and log tag used by NsdFinder and
 * NsdService.
 */
package com.telletro.kds.transfer.nsd

import com.telletro.kds.util.log.LocalLog

object NsdConfigure {

    //定义协议相关
    private val TYPE_FORMAT = "_%s._tcp."
    const val BASE_PROTOCOL = "front_s1001"

    /**
     * Wraps protocol in the DNS-SD TCP type, e.g. "http" gives "_http._tcp.".
     */
    fun getServiceType(protocol: String): String {
        return TYPE_FORMAT.format(protocol)
    }

    val defaultServiceType: String get() = getServiceType(BASE_PROTOCOL)
    val httpServiceType: String get() = getServiceType("http")

    fun log(message: String) {
        LocalLog.i(TAG, message)
    }

    const val BASE_SERVICE_NAME = "GoodsServer_Starter"
    private const val TAG = "NSD"

}
