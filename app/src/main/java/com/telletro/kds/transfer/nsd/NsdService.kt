/*
 * Advertises a local service over DNS-SD under the shared name and type from NsdConfigure, on the
 * port the caller gives. The class is its own registration listener, so register and unregister
 * work through this one instance, and every registration outcome is only logged.
 */
package com.telletro.kds.transfer.nsd

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

/**
 * nsd 服务发布，启动本地服务后，已使用nsd 将服务发布
 */
class NsdService(context: Context) : NsdManager.RegistrationListener {
    private val mNsdManager: NsdManager =
        context.getSystemService(Context.NSD_SERVICE) as NsdManager


    fun register(port:Int) {
        val serviceInfo = NsdServiceInfo()
        serviceInfo.port = port
        serviceInfo.serviceName = NsdConfigure.BASE_SERVICE_NAME
        serviceInfo.serviceType = NsdConfigure.defaultServiceType
        // Registration is asynchronous; the result arrives later in onServiceRegistered or
        // onRegistrationFailed.
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this)
    }

    fun unregister() {
        // Passes this listener, so it undoes the registration that register made on this same
        // instance.
        mNsdManager.unregisterService(this)
    }


    //NsdManager.RegistrationListener
    override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
        NsdConfigure.log("onServiceRegistered: " + serviceInfo.serviceName + " ")
    }

    override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        NsdConfigure.log("onRegistrationFailed: Error code: $errorCode")
    }

    override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
        // Service has been unregistered. This only happens when you
        // call
        // NsdManager.unregisterService() and pass in this listener.
        NsdConfigure.log("onServiceUnregistered: " + serviceInfo.serviceName + " ")
    }

    override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        NsdConfigure.log("onUnregistrationFailed: Error code: $errorCode")
    }
}
