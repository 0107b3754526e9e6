/*
 * Scans the device's network interfaces in the order the system lists them and returns the first
 * address of the wanted family. A failure during the scan is logged as a warning and yields null.
 */
package com.telletro.log.util

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface

object IpUtils {

    /**
     * The first address of an up, non-loopback interface: IPv4 when useIPv4, else IPv6 (without
     * its zone). Null when there is none.
     */
    @JvmStatic
    fun getInnerIpAddress(useIPv4: Boolean): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (networkInterface in interfaces) {
                // Interfaces that are down or loopback are skipped, so only addresses on a working
                // link are returned.
                if (!networkInterface.isUp || networkInterface.isLoopback) {
                    continue
                }
                for (address in networkInterface.inetAddresses) {
                    if (address.isLoopbackAddress) {
                        continue
                    }
                    if (useIPv4 && address is Inet4Address) {
                        return address.hostAddress
                    }
                    if (!useIPv4 && address is Inet6Address) {
                        // An address such as fe80::1%wlan0 becomes fe80::1.
                        return address.hostAddress?.substringBefore('%')
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.w("IpUtils", "getInnerIpAddress: ${e.message}")
        }
        return null
    }
}
