/*
 * Account wraps one numbered account instance from kit() and looks up its settings, network,
 * orders and printers again on every access instead of storing them. Order-changing requests use
 * the network's callback API and are turned into flows that emit 0 on success or 1 on failure. On
 * success, any order data returned is first pushed into the order controller. connectToServer
 * resets the PIN flag and clears settings and orders before it checks the server, unless that IP
 * is already connected. checkPinCode calls connectToServer before verifying the PIN, and exit
 * tears down the whole account instance.
 */
package com.telletro.kds.global

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.data.entity.KdsProcessOp
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.types.NetResult
import com.telletro.kds.global.network.Network
import com.telletro.kds.global.order.OrderController
import com.telletro.kds.global.printer.PrinterController
import com.telletro.kds.global.setting.Settings
import com.telletro.kds.transfer.http.MessageCode
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.LogScene
import com.telletro.kds.util.log.UploadLogEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class Account(val number: Int) {

    /**
     * Volatile so a value written on one thread is seen by isPinChecked readers on others. It is
     * cleared by every connectToServer call that gets past the already-connected shortcut.
     */
    @Volatile
    private var pinCodeChecked = false

    val TAG = "Account#$number"

    val settings: Settings get() = kit().getAccountInstance(number).settings

    fun getNetwork(): Network = kit().getAccountInstance(number).network

    val orders: OrderController get() = kit().getAccountInstance(number).orders

    val printers: PrinterController get() = kit().getAccountInstance(number).printers

    val isPinChecked: Boolean get() = pinCodeChecked
    fun enablePinCodeChecked() {
        pinCodeChecked = true
    }

    fun reloadOrders() {
        orders.refreshOrders()
    }

    fun loadMoreOrders(processing: Boolean): Flow<Result<Int>> {
        return orders.loadMoreOrders(processing)
    }

    suspend fun queryOrder(orderId: String): KdsOrderBean? {
        return orders.queryOrder(orderId)
    }

    val processingFlow: MutableSharedFlow<List<KdsOrderBean>> get() {
       return orders.processingOrders
    }

    val historyFlow: MutableSharedFlow<List<KdsOrderBean>> get() {
        return orders.historyOrders
    }

    /**
     * The callbackFlow never closes itself because awaitClose has no close call. It emits a single
     * value and then stays open until the collector cancels, for example by taking first(). The
     * result is 1 when the response is null, an error is set, or isSuccess is false.
     */
    fun requestProcess(op: KdsProcessOp): Flow<Int> {
        return callbackFlow<Int> {
            LocalLog.d(TAG, "requestProcess: ${op.orderId}")
            getNetwork().requestProcess(op) { t, e ->
                LocalLog.d(TAG, "Process response: ${op.orderId}")
                if (t == null || e != null || !t.isSuccess) {
                    // send suspends but the network callback does not, so each emission is
                    // launched in the producer's scope.
                    launch { send(1) }
                    return@requestProcess
                }
                LocalLog.d(TAG, "Process response success: ${op.orderId}")
                // Returned order data goes through dispatchOrderPush before 0 is sent, so the
                // order lists are updated before callers see success.
                t.data?.let { orders.dispatchOrderPush(it) }
                launch { send(0) }
            }
            awaitClose()
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Same pattern as requestProcess, only for undoing a process step.
     */
    fun requestUndoProcess(op: KdsProcessOp): Flow<Int> {
        return callbackFlow<Int> {
            LocalLog.d(TAG, "requestUndoProcess: ${op.orderId}")
            getNetwork().requestUndoProcess(op) { t, e ->
                LocalLog.d(TAG, "UndoProcess response: ${op.orderId}")
                if (t == null || e != null || !t.isSuccess) {
                    launch { send(1) }
                    return@requestUndoProcess
                }
                t.data?.let { orders.dispatchOrderPush(it) }
                launch { send(0) }
            }
            awaitClose()
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Same pattern again for recalling an order, but with no logging.
     */
    fun requestRecallOrder(orderId: String, opId: String): Flow<Int> {
        return callbackFlow<Int> {
            getNetwork().requestRecallOrder(orderId, opId) { t, e ->
                if (t == null || e != null || !t.isSuccess) {
                    launch { send(1) }
                    return@requestRecallOrder
                }
                t.data?.let { orders.dispatchOrderPush(it) }
                launch { send(0) }
            }
            awaitClose()
        }.flowOn(Dispatchers.IO)
    }

    fun getPrintersFlow(): MutableSharedFlow<List<PrintSchemeEntity>> {
        return printers.printers
    }

    @NetResult
    suspend fun connectToServer(ip: String, isKeep: Boolean = false): Int {
        // Shortcut when already connected to the same IP: it returns 0 at once, skips the cleanup
        // and keeps the PIN flag.
        if (getNetwork().persistent.ip == ip && getNetwork().persistent.isConnected()) {
            return 0
        }
        val account = kit().getAccountInstance(number)
        pinCodeChecked = false
        account.settings.cleanup()
        account.orders.cleanup()
        // The reconnect finder starts only for a non-keep connect to the stored IP of a shop that
        // already has a shop id.
        if (!isKeep && !account.settings.getShopId().isNullOrEmpty()
                    && ip == account.settings.ipAddress.value) {
            // 自动重连过滤
            account.network.reconnector.startFinder()
        }
        // Suspends until checkServerIp calls back, then resumes with its code t, where 0 means
        // connected.
        return suspendCancellableCoroutine { cont ->
            getNetwork().checkServerIp(ip, isKeep, MessageCode.subscribes) { t, shop ->
                if (t == 0) {
                    settings.updateShopInfo(shop)
                    settings.setIpAddress(ip)
                    settings.setConnecting(true)

                    LogReportManger.uploadLog(UploadLogEntity.SimpleLog(
                        LogScene.CONNECT,
                        "Connected to ${shop?.shopId}[${shop?.shopName}]",
                        hashMapOf(
                            "serverIp" to ip,
                        )
                    ))
                }
                // In keep mode a failed check triggers an online check. Otherwise the finder is
                // stopped whatever the result, which pairs with the startFinder call above.
                if (isKeep) {
                    if (t != 0) {
                        kit().getAccountInstance(number).network.reconnector.checkNetworkOnline()
                    }
                } else {
                    kit().getAccountInstance(number).network.reconnector.stopFinder()
                }

                cont.resume(t)
            }
        }
    }

    @NetResult
    suspend fun checkPinCode(pinCode: String): Int {
        // Reconnects to the stored IP in keep mode. If that IP is still connected this returns 0
        // without any cleanup, and any nonzero code is passed straight back.
        val t = connectToServer(settings.ipAddress.value, true)
        if (t != 0) {
            return t
        }
        return suspendCancellableCoroutine { cont ->
            getNetwork().checkPinCode(pinCode) {
                cont.resume(it)
            }
        }
    }

    /**
     * Cleans up the whole account instance, not only settings and orders as connectToServer does.
     */
    fun exit() {
        kit().getAccountInstance(number).cleanup()
        LocalLog.d(TAG, "Kit exit.")
    }

    override fun toString(): String {
        return "account_$number"
    }

}
