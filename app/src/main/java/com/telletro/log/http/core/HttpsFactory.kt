/*
 * Builds the trust manager and the socket factory together at construction, both from the default
 * TrustManagerFactory over the platform trust store.
 */
package com.telletro.log.http.core

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS for the log client: the platform's default trust store, in the pair OkHttp takes.
 */
class HttpsFactory {

    val x509TrustManager: X509TrustManager

    val sslSocketFactory: SSLSocketFactory

    init {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default certificates.
        trustManagerFactory.init(null as KeyStore?)
        // first() throws when no X509TrustManager is offered.
        x509TrustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(x509TrustManager), null)
        sslSocketFactory = sslContext.socketFactory
    }
}
