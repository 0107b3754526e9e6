/*
 * Looks for DNS-SD services of the default type on the local network and resolves those whose name
 * contains BASE_SERVICE_NAME. The class is itself the discovery listener, and start and stop flip
 * an atomic flag so discovery is started or stopped only on a real change of state. Each matching
 * service gets its own ResolveListener, which hands the name, host address and port to the
 * callback set through setFinderCallback.
 */
package com.telletro.kds.transfer.nsd

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * nsd 发现服务 客户端
 */
class NsdFinder(context: Context) : NsdManager.DiscoveryListener {

    private val mNsdManager: NsdManager =
        context.getSystemService(Context.NSD_SERVICE) as NsdManager


    //服务类型
    private val mServiceType: String = NsdConfigure.defaultServiceType

    //服务名称
    private val mServiceName: String = NsdConfigure.BASE_SERVICE_NAME

    //是否正在发现服务
    private val isRegister = AtomicBoolean(false)

    val isRegistered: Boolean get() = isRegister.get()

    @Synchronized
    fun start() {
        // Only the false-to-true change calls discoverServices, so repeated start calls do not
        // register this listener twice.
        if (isRegister.compareAndSet(false, true)) {
            mNsdManager.discoverServices(
                mServiceType, NsdManager.PROTOCOL_DNS_SD,
                this
            )
        }
    }

    @Synchronized
    fun stop() {
        // The flag is cleared before stopping, so a thrown exception is only printed and the
        // finder still counts as stopped and can be started again.
        if (isRegister.compareAndSet(true, false)) {
            try {
                mNsdManager.stopServiceDiscovery(this)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }



    //NsdManager.DiscoveryListener
    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        NsdConfigure.log("Discovery start failed: Error code: $errorCode")
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        NsdConfigure.log("Discovery stop failed: Error code: $errorCode")
    }

    override fun onDiscoveryStarted(serviceType: String) {
        NsdConfigure.log("Service discovery started")
    }

    override fun onDiscoveryStopped(serviceType: String) {
        NsdConfigure.log("Discovery stopped: $serviceType")
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        NsdConfigure.log("Service discovery success $serviceInfo ")
        // Exact string comparison with the requested type; other types are only logged.
        if (serviceInfo.serviceType != mServiceType) {
            NsdConfigure.log("Unknown Service Type: " + serviceInfo.serviceType)
        } else {
            val serviceName = serviceInfo.serviceName
            //解析服务对象
            if (serviceName.contains(mServiceName)) {
                mNsdManager.resolveService(
                    serviceInfo,
                    ResolveListener()
                )
            } else {
                NsdConfigure.log("Unknown serviceName: " + serviceInfo.serviceType)
            }
        }
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        NsdConfigure.log("service lost$serviceInfo")
    }

    //解析回调
    private inner class ResolveListener : NsdManager.ResolveListener {
        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            // Called when the resolve fails. Use the error code to debug.
            NsdConfigure.log("Resolve failed : errorCode=$errorCode")
        }

        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            NsdConfigure.log("Resolve Succeeded. $serviceInfo")
            // A null host address is passed on as an empty string.
            val ipAddress = serviceInfo.host.hostAddress ?: ""
            callback?.invoke(serviceInfo.serviceName, ipAddress, serviceInfo.port)
        }
    }

    /**
     * Null until setFinderCallback is called; services resolved before then are only logged and
     * dropped.
     */
    private var callback: ((serviceName: String, ipAddress: String, port: Int) -> Unit)? = null

    fun setFinderCallback(callback: (serviceName: String, ipAddress: String, port: Int) -> Unit) {
        this.callback = callback
    }


}
