/*
 * Integer constants for network kinds (mobile, Wi-Fi or roaming), grouped in a runtime-retained
 * annotation.
 */
package com.telletro.kds.global.common.types

@Retention(AnnotationRetention.RUNTIME)
annotation class NetworkType {
    companion object {
        const val MOBILE = 0
        const val WIFI = 1
        const val ROAMING = 2
    }
}
