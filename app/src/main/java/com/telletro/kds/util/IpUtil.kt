package com.telletro.kds.util

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import kotlin.jvm.JvmStatic

object IpUtil {

    /** Four dot-separated numbers 0..255 without leading zeros, e.g. 192.168.0.5. */
    private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    /**
     * Whether the text is a dotted IPv4 address.
     */
    @JvmStatic
    fun isIp(ip: String): Boolean {
        return IPV4.matches(ip)
    }

    /**
     * The first address of an interface that is up and not loopback, IPv4 when useIPv4 is true,
     * else IPv6 without its zone suffix. Null when there is none.
     */
    @JvmStatic
    fun getInnerIpAddress(useIPv4: Boolean): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (networkInterface in interfaces) {
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                for (address in networkInterface.inetAddresses) {
                    if (address.isLoopbackAddress) continue
                    if (useIPv4 && address is Inet4Address) {
                        return address.hostAddress
                    }
                    if (!useIPv4 && address is Inet6Address) {
                        return address.hostAddress?.substringBefore('%')
                    }
                }
            }
        } catch (_: Exception) {
        }
        return null
    }
}
