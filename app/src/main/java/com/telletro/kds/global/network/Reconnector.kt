/*
 * Runs a reconnect loop for the persistent server connection as a Runnable on the network queue.
 * checkNetworkOnline arms it through shouldRunning and posts the first run; run uses isInRunning
 * to block overlapping attempts, starts NSD discovery and probes the saved server IP through
 * connect. A failed probe re-posts the run after ONCE_REQUEST_TIME, while a discovered service
 * whose name contains the shop name stores its IP and asks for a rerun after 100 ms. The loop ends
 * through cleanup, on success or timeout, which clears both flags and the timeout origin.
 */
package com.telletro.kds.global.network

import com.telletro.kds.control.event.postEvent
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.Wrapper
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.MessageCode
import com.telletro.kds.transfer.nsd.NsdFinder
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.LogScene
import com.telletro.kds.util.log.UploadLogEntity

import java.util.concurrent.atomic.AtomicBoolean

class Reconnector(override val base: AccountContext) : Runnable, Wrapper {

    override val TAG: String = "Reconnector"

    /**
     * Start time of the current reconnect episode; zero means none, and later runs keep the first
     * value so the timeout counts from the first attempt.
     */
    private var lastUpdateTime: Long = 0
    /**
     * True while reconnecting is wanted; isInRunning is true from the start of run until the probe
     * callback finishes.
     */
    private val shouldRunning = AtomicBoolean(false)
    private val isInRunning = AtomicBoolean(false)

    // Gives up after a minute of reconnecting and sends the user back to the PIN screen
    private fun checkTimeout(): Boolean {
        // Only applies after the PIN was checked; for example, with lastUpdateTime at 1000 and now
        // at 62000, the gap of 61000 exceeds 60000, so it stops.
        if (lastUpdateTime > 0 && account().isPinChecked && System.currentTimeMillis() - lastUpdateTime > 60 * 1000) {
            LocalLog.i(TAG, "checkTimeout")
            this.cleanup()
            sendEvent(KitEvent.BackPinCode)
            LogReportManger.uploadLog(UploadLogEntity.SimpleLog(LogScene.CONNECT, "Reconnect canceled by timeout"))
            return true
        }
        return false
    }

    private fun checkAndRestart(delay: Long = ONCE_REQUEST_TIME) {
        if (checkTimeout()) {
            return
        }
        // An attempt is still in flight and will call checkAndRestart itself when it ends, so no
        // second run is queued.
        if (isInRunning.get()) {
            return
        }
        LocalLog.d(TAG, "reconnect start")
        // Cancelling before posting keeps at most one queued copy of this Runnable.
        netQueue().cancelRunnable(this)
        netQueue().postRunnable(this, delay)
    }

    override fun run() {
        // Makes run a no-op if another attempt is already in flight.
        if (!isInRunning.compareAndSet(false,true)) {
            return
        }
        lastUpdateTime = lastUpdateTime.takeIf { it > 0 } ?: System.currentTimeMillis()
        // Without network the flag is cleared and a retry is scheduled, so the one-minute timeout
        // still applies.
        if (!kit().isNetworkOnline()) {
            LocalLog.d(TAG, "reconnect run canceled: no network")
            isInRunning.set(false)
            checkAndRestart()
            return
        }
        if (!shouldRunning.get()) {
            LocalLog.d(TAG, "reconnect run canceled")
            isInRunning.set(false)
            return
        }
        // Already connected counts as success: Reconnected is sent and both flags are cleared.
        if (network().persistent.isConnected()) {
            LocalLog.d(TAG, "reconnect run canceled: connected")
            sendEvent(KitEvent.Reconnected)
            isInRunning.set(false)
            shouldRunning.set(false)
            return
        }
        LocalLog.d(TAG, "reconnect running")
        // Discovery runs beside the probe; a newly found IP is stored in settings and read on the
        // next run.
        startFinder()
        val serverIp = settings().ipAddress.value
        connect(serverIp)
    }

    private val nsdFinder by lazy {
        NsdFinder(kit().context).also {
            it.setFinderCallback { name, ip, _ ->
                if (!it.isRegistered) {
                    return@setFinderCallback
                }
                val shopId = this.settings().getShopName()
                if (!shopId.isNullOrEmpty()) {
                    if (name.contains(shopId)) {
                        LocalLog.d(TAG, "reconnect found: $ip")
                        this.settings().setIpAddress(ip)
                        if (it.isRegistered && shouldRunning.get()) {
                            checkAndRestart(100)
                        }
                    }
                }
            }
        }
    }

    fun startFinder() {
        runCatching { nsdFinder.start() }
    }

    fun stopFinder() {
        runCatching { nsdFinder.stop() }
    }

    fun checkNetworkOnline() {
        val serverIp = settings().ipAddress.value
        // Reconnecting needs both a saved IP and a shop id.
        if (serverIp.isEmpty() || settings().getShopId().isNullOrEmpty()) {
            LocalLog.d(TAG, "check reconnect fail with no ip")
            return
        }
        // Repeated calls do nothing while a reconnect is already armed.
        if (!shouldRunning.compareAndSet(false, true)) {
            LocalLog.d(TAG, "check reconnect fail with already in running")
            return
        }
        LocalLog.d(TAG, "check reconnect")
        // Printer and order state is cleared here and only restarted on a successful reconnect.
        printers().cleanup()
        orders().cleanup()
        netQueue().postRunnable(this)
        LogReportManger.uploadLog(UploadLogEntity.SimpleLog(LogScene.CONNECT, "check reconnect start"))
    }

    override fun cleanup() {
        // The stack trace records which caller stopped the loop.
        LocalLog.d(TAG, "reconnect stop: ${Exception().stackTraceToString()}")
        nsdFinder.stop()
        netQueue().cancelRunnable(this)
        shouldRunning.set(false)
        isInRunning.set(false)
        // Resetting to zero gives the next episode a fresh minute before timing out.
        lastUpdateTime = 0
        LogReportManger.uploadLog(UploadLogEntity.SimpleLog(LogScene.CONNECT, "reconnector stop"))
    }

    private fun connect(ip: String) {
        LocalLog.d(TAG, "reconnecting")
        sendEvent(KitEvent.Reconnecting(ip))

        network().checkServerIp(ip, true, MessageCode.subscribes) { token, bean ->
            if (!shouldRunning.get() || !isInRunning.get()) {
                LocalLog.d(TAG, "reconnect result ignored")
                isInRunning.set(false)
                return@checkServerIp
            }
            when (token) {
                // Token 0 means the server answered; any other token is treated as failure.
                0 -> {
                    // Same IP but a different shop: store the new shop info, drop the connection,
                    // exit the account and return to the PIN screen.
                    if (settings().getShopId() != null && settings().getShopId() != bean?.shopId) {
                        LogReportManger.uploadLog(
                            UploadLogEntity.SimpleLog(
                                LogScene.CONNECT,
                                "Reconnected but shop changed: ${bean?.shopId}[${bean?.shopName}]",
                                hashMapOf("serverIp" to ip)))
                        settings().updateShopInfo(bean)
                        network().persistent.disconnect()
                        account().exit()
                        postEvent(KitEvent.BackPinCode)
                        isInRunning.set(false)
                        return@checkServerIp
                    }else {
                        settings().updateShopInfo(bean)
                        LocalLog.d(TAG, "reconnected")
                        LogReportManger.uploadLog(
                            UploadLogEntity.SimpleLog(
                                LogScene.CONNECT,
                                "Reconnected to ${bean?.shopId}[${bean?.shopName}]"))
                        // cleanup runs before Reconnected is sent, so the flags are already reset
                        // when listeners react.
                        cleanup()
                        sendEvent(KitEvent.Reconnected)
                        if (settings().hasAccountInfo() && account().isPinChecked) {
                            this@Reconnector.printers().startRefresh()
                            this@Reconnector.orders().startRefresh()
                        }
                    }
                }

                else -> {
                    // On failure, listeners are told and a retry is scheduled in 10 s unless the
                    // timeout has passed.
                    sendEvent(KitEvent.Disconnect)
                    isInRunning.set(false)
                    checkAndRestart()
                }
            }
        }
    }

    companion object {
        /**
         * Retry delay in milliseconds, 10 seconds.
         */
        const val ONCE_REQUEST_TIME = 10000L
    }

}
