/*
 * Integer result codes for network calls: success, connection failure, or a PIN-code error.
 */
package com.telletro.kds.global.common.types

@Retention(AnnotationRetention.RUNTIME)
annotation class NetResult {
    companion object {
        const val SUCCESS = 0
        const val CONNECTION_FAILED = 1
        const val PIN_CODE_ERROR = 2
    }
}
