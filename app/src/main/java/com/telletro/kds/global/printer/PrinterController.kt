/*
 * Keeps the account's kitchen print schemes and the currently selected scheme as observable state
 * flows. Lists come from a network refresh or a pushed dispatch, and both paths end in
 * onPrinterUpdate, which sorts the list and replaces printers under lockPrinters. postInit starts
 * two collectors: one on the settings' filterPrinterSchemeId and one on printers. Each change on
 * either reruns updateCurrentPrinterScheme, which picks the scheme whose id matches the setting.
 * Until postInit has run, changes do not reach currentPrinter.
 */
package com.telletro.kds.global.printer

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.AccountInstance
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.dispatchPrintersLog
import com.telletro.kds.util.log.refreshPrintersLog
import com.telletro.kds.util.log.updatePrinterLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PrinterController constructor(
    override val accountInstance: AccountInstance
) : AccountContext {

    override val TAG: String by lazy { "PrinterController" }

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and the handler logs
     * uncaught exceptions from launched work.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(
            Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, exception ->
                LocalLog.e(TAG, "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}")
            }
        )
    }

    /**
     * Serializes list replacement with the lookup-and-set in updateCurrentPrinterScheme, so the
     * current scheme is chosen from a complete list.
     */
    private val lockPrinters: Mutex = Mutex()

    //打印机列表
    val printers: MutableStateFlow<List<PrintSchemeEntity>> by lazy { MutableStateFlow(emptyList()) }

    //当前设置打印机
    val currentPrinter: MutableStateFlow<PrintSchemeEntity?> by lazy { MutableStateFlow(null) }

    /**
     * Assigning a new job cancels the previous one, so calling postInit again leaves only one
     * collector of each kind.
     */
    private var jobPrinters: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var jobSettingPrinter: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    override fun postInit() {
        LocalLog.d(TAG, "postInit: ${System.identityHashCode(this).toString(16)}")
        jobSettingPrinter = settings()
            .filterPrinterSchemeId
            .onEach { updateCurrentPrinterScheme() }
            .launchIn(scope)
        // printers is a state flow and emits its current value when collected, so currentPrinter
        // is computed right after start as well as on later changes.
        jobPrinters = printers
            .onEach { updateCurrentPrinterScheme() }
            .launchIn(scope)
    }

    override fun cleanup() {
        currentPrinter.value = null
        printers.value = emptyList()
    }

    /**
     * The callback gets 1 when account info is missing or the request fails, and 0 otherwise. The
     * 0 is sent before the new list is applied, because onPrinterUpdate runs in a separately
     * launched coroutine.
     */
    fun startRefresh(callback: ((ret: Int) -> Unit)? = null) {
        if (!settings().hasAccountInfo()) {
            callback?.invoke(1)
            return
        }
        network().getMerchantKitchenPrintSchemes { data, err ->
            if (err != null) {
                LocalLog.e(TAG, "Refresh printers failed.", err)
                callback?.invoke(1)
                return@getMerchantKitchenPrintSchemes
            }
            // Only a non-empty result is uploaded to the log. A null or empty result still reaches
            // onPrinterUpdate and clears the list.
            if (!data?.data.isNullOrEmpty()) {
                LogReportManger.uploadLog(
                    refreshPrintersLog(settings().filterPrinterSchemeId.value, data?.data!!)
                )
            }
            scope.launch {
                onPrinterUpdate(data?.data)
            }
            callback?.invoke(0)
        }
    }

    fun dispatchPrinterPush(list: List<PrintSchemeEntity>?) {
        if (!list.isNullOrEmpty()) {
            LogReportManger.uploadLog(
                dispatchPrintersLog(settings().filterPrinterSchemeId.value, list)
            )
        }
        scope.launch {
            onPrinterUpdate(list)
        }
    }

    //打印机列表更新
    internal suspend fun onPrinterUpdate(list: List<PrintSchemeEntity>?) {
        LocalLog.d(
            TAG,
            "onPrinterUpdate: ${
                list?.joinToString(", ") { "${it.id}#${it.name}" }
            }"
        )
        // A null list becomes empty. Schemes with createTime 5, 2, 9 are stored in the order 2, 5,
        // 9.
        lockPrinters.withLock {
            printers.value = list
                ?.sortedBy { it.createTime }
                ?: emptyList()
        }
    }

    //打印机列表或当前设置打印机更新
    private suspend fun updateCurrentPrinterScheme(): Unit = lockPrinters.withLock {
        // A null or empty setting, or an id that is not in the list, yields null, which clears
        // currentPrinter below.
        val newScheme = run {
            if (
                !settings().filterPrinterSchemeId.value.isNullOrEmpty()
            ) {
                printers
                    .value
                    .firstOrNull { it.id == settings().filterPrinterSchemeId.value }
            } else {
                null
            }
        }
        if (
            newScheme != null
        ) {
            // Example: the current scheme is A with updateTime 10. A new A with updateTime 10
            // returns early, while A with updateTime 11 is uploaded and replaces it.
            val oldScheme = currentPrinter.value
            // Same scheme already current and not updated since: nothing to do
            if (oldScheme != null && newScheme.id == oldScheme.id && newScheme.updateTime <= oldScheme.updateTime) {
                return
            }
            LogReportManger.uploadLog(updatePrinterLog(newScheme))
        }
        LocalLog.d(
            TAG, "current printer[${currentPrinter.subscriptionCount.value}] update: ${newScheme?.id}#${newScheme?.name}"
        )
        currentPrinter.value = newScheme
    }
}
