/*
 * Exposes the account settings from kit() to a settings screen as MutableStateFlows, and writes
 * the user's choices back to those settings. The constructor registers for events and then starts
 * delayInit on a private IO scope. delayInit subscribes to each settings flow and copies every new
 * value into the matching local flow. For that reason many update methods only write to the
 * settings and let the subscription echo the change back. The selected print scheme comes from
 * both the printer list and the stored filter id, and connection state comes from both a settings
 * flow and KitEvent messages. onCleared tears all of this down.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.control.event.registerEvent
import com.telletro.kds.control.event.unRegisterEvent
import com.telletro.kds.data.cache.AppPickupDataCache
import com.telletro.kds.data.cache.SPTools
import com.telletro.kds.global.kit
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.common.types.DishCountsSortType
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.LogScene
import com.telletro.kds.util.log.UploadLogEntity
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class SettingModel(private val application: Application) : AndroidViewModel(application) {
    internal val TAG by lazy { "SettingModel" }

    private val _selectIndexPage by lazy { MutableStateFlow(0) }
    val selectIndexPage = _selectIndexPage

    private val _ipAddress by lazy { MutableStateFlow("") }
    val ipAddress = _ipAddress

    private val _deviceName by lazy { MutableStateFlow("") }
    val deviceName = _deviceName

    /**
     * True only while the device name is 2 to 200 characters long; both delayInit and
     * writeDeviceName recompute it.
     */
    private val _deviceNameValid by lazy { MutableStateFlow(false) }
    val deviceNameValid = _deviceNameValid

    private val _voiceNotificationChecked by lazy { MutableStateFlow(true) }
    val voiceNotificationChecked: MutableStateFlow<Boolean> = _voiceNotificationChecked

    val isShowOrderTableNameChecked by lazy { MutableStateFlow(false) }

    val isShowOrderWaiterChecked by lazy { MutableStateFlow(false) }

    val isShowOrderAddtimeChecked by lazy { MutableStateFlow(false) }

    /**
     * Read from the settings once, on first access, and never subscribed to afterwards. Only
     * updateTimeoutSelectIndex keeps it in step.
     */
    private val _timeOutSelectIndex by lazy { MutableStateFlow(kit().account().settings.orderTimeout) }
    val timeOutSelectIndex = _timeOutSelectIndex
    private val _severeTimeOutSelectIndex by lazy { MutableStateFlow(kit().account().settings.severeTimeout) }
    val severeTimeOutSelectIndex = _severeTimeOutSelectIndex

    private val _fontSizeSelectIndex by lazy { MutableStateFlow(1) }
    val fontSizeSelectIndex = _fontSizeSelectIndex

    private val _languageTypeSelectIndex by lazy { MutableStateFlow(0) }
    val languageTypeSelectIndex = _languageTypeSelectIndex

    private val _languageFirstTypeSelectIndex by lazy { MutableStateFlow(0) }
    val languageFirstTypeSelectIndex = _languageFirstTypeSelectIndex

    /**
     * SupervisorJob lets one failing collector fail alone without cancelling the other collectors
     * started in delayInit. The handler only logs exceptions that nothing else catches.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { context, throwable ->
            LocalLog.e(TAG, "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}")
        })
    }

    private var printerThemeJob: Job? = null
    /**
     * Cancels the previous refresh before storing the new job, so at most one printer refresh
     * tracked here runs at a time.
     */
    private fun setPrinterThemeJob(value: Job?) {
        printerThemeJob?.cancel()
        printerThemeJob = value
    }

    private val _printThemeList by lazy { MutableStateFlow(listOf<PrintSchemeEntity>()) }
    val printThemeList = _printThemeList

    private val _printTheme by lazy { MutableStateFlow(PrintSchemeEntity()) }
    val printTheme = _printTheme

    /**
     * Starts as true until a settings value or a KitEvent says otherwise.
     */
    private val _isConnecting by lazy { MutableStateFlow(true) }
    val isConnecting = _isConnecting

    val isShowDishCounts by lazy { MutableStateFlow(false) }
    val showDishCountsPosition by lazy { MutableStateFlow(0) }

    val dishCountsSortType by lazy { MutableStateFlow(DishCountsSortType.COUNT) }

    val isSyncOp by lazy { MutableStateFlow(true) }

    init {
        registerEvent()

        // The delay suspends, so delayInit starts only after the constructor has returned;
        // delayInit then runs on the IO scope.
        viewModelScope.launch {
            delay(1)
            scope.launch {
                delayInit()
            }
        }
    }

    /**
     * Unregistering first stops event handlers from writing after teardown. Cancelling the scope
     * stops every collector launched in delayInit and any pending retry.
     */
    override fun onCleared() {
        unRegisterEvent()
        printerThemeJob?.cancel()
        scope.cancel()
        super.onCleared()
    }

    /**
     * Starts a printer refresh and retries for as long as the callback reports a non-zero result.
     * For example, a result of 1 waits 1000 ms and calls this method again, which replaces and
     * cancels the stored job.
     */
    internal fun refreshPrinterTheme() {
        setPrinterThemeJob(scope.launch {
            kit().account().printers.startRefresh {
                // 结果非0时，1秒后重新刷新
                if (it != 0) {
                    scope.launch {
                        delay(1000)
                        refreshPrinterTheme()
                    }
                }
            }
        })
    }

    /**
     * 保存打印样式
     */
    fun savePrintTheme() {
        // Acts only when a scheme is selected and it differs from the stored filter id; re-saving
        // the same id changes nothing.
        if (printTheme.value.id.isNotEmpty() && printTheme.value.id != kit().account().settings.filterPrinterSchemeId.value) {
            // 自动设置语音未开启
            kit().account().settings.setVoiceNotification(false)
            // 更新选中打印样式id
            kit().account().settings.setFilterPrinter(printTheme.value.id)
        }


    }

    @Subscribe
    fun onNettyConnectChange(event: KitEvent) {
        // Disconnect and BackPinCode both clear the connection flag, Reconnected sets it, and
        // Reconnecting leaves it as it is.
        when (event) {
            KitEvent.Disconnect -> {
                _isConnecting.value = false
            }

            KitEvent.BackPinCode -> {
                _isConnecting.value = false
            }

            is KitEvent.Reconnecting -> {
            }

            KitEvent.Reconnected -> {
                _isConnecting.value = true
            }
        }
    }


    /**
     * Each launchIn adds a collector that lives until the scope is cancelled, so a second call
     * would duplicate every subscription.
     */
    internal fun delayInit() {
        kit().account().settings.fontSizeTypes.onEach {
            _fontSizeSelectIndex.value = it.type
        }.launchIn(scope)

        kit().account().settings.firstLanguageTypes.onEach {
            // Both language flows feed the mode index, so it is recomputed here from the second
            // language. The first-language index is the code minus one; for example, code 1 gives
            // index 0.
            _languageTypeSelectIndex.value = when (kit().account().settings.secondLanguageTypes.value) {
                LanguageCode.None -> 0
                else -> 1
            }
            _languageFirstTypeSelectIndex.value = it.code - 1
        }.launchIn(scope)

        kit().account().settings.secondLanguageTypes.onEach {
            _languageTypeSelectIndex.value = when (it) {
                LanguageCode.None -> 0
                else -> 1
            }
        }.launchIn(scope)

        kit().account().settings.isStartVoiceNotification.onEach {
            _voiceNotificationChecked.value = it
        }.launchIn(scope)

        kit().account().settings.ipAddress.onEach {
            _ipAddress.value = it
        }.launchIn(scope)

        kit().account().settings.deviceName.onEach {
            _deviceName.value = it
            // For example, "A" is invalid and "AB" is valid. The name is measured as stored,
            // without trimming.
            deviceNameValid.value = deviceName.value.let { name ->
                name.length in 2..200
            }
        }.launchIn(scope)

        // A new printer list and a new filter id both trigger a reselection, so the shown scheme
        // follows whichever changes last.
        kit().account().printers.printers.onEach { list ->
            _printThemeList.value = list
            updateSelectedPrintScheme()
        }.launchIn(scope)

        kit().account().settings.filterPrinterSchemeId.onEach {
            updateSelectedPrintScheme()
        }.launchIn(scope)

        kit().account().settings.isConnecting.onEach {
            _isConnecting.value = it
        }.launchIn(scope)

        kit().account().settings.isShowOrderTableName.onEach { value ->
            isShowOrderTableNameChecked.value = value
        }.launchIn(scope)

        kit().account().settings.isShowOrderWaiter.onEach { value ->
            isShowOrderWaiterChecked.value = value
        }.launchIn(scope)

        kit().account().settings.isShowOrderAddTime.onEach {
            isShowOrderAddtimeChecked.value = it
        }.launchIn(scope)

        kit().account().settings.isShowDishCounts.onEach {
            isShowDishCounts.value = it
        }.launchIn(scope)

        kit().account().settings.showDishCountsPosition.onEach {
            showDishCountsPosition.value = it
        }.launchIn(scope)

        kit().account().settings.dishCountsSortType.onEach {
            dishCountsSortType.value = it
        }.launchIn(scope)

        kit().account().settings.deviceOpGroupId.onEach {
            // An empty group id means the device syncs operations; any other id turns sync off.
            isSyncOp.value = it.isEmpty()
        }.launchIn(scope)

        refreshPrinterTheme()
    }

    fun exit() {
        // Voice notification is turned off before the account exits.
        LogReportManger.uploadLog(UploadLogEntity.SimpleLog(LogScene.CONNECT, "exit by user"))
        kit().account().settings.setVoiceNotification(false)
        kit().account().exit()
    }

    fun writeDeviceName(text: String) {
        _deviceName.value = text
        // Surrounding spaces are trimmed before measuring, so "  A  " is invalid. The untrimmed
        // text stays in deviceName.
        deviceNameValid.value = deviceName.value.trim().let { name ->
            name.length in 2..200
        }
    }

    /**
     * Prefers the scheme already selected locally and falls back to the stored filter id only when
     * the local id is empty. If neither id is in the list, a blank entity is selected, whose id
     * then sends the next call back to the stored id.
     */
    private fun updateSelectedPrintScheme() {
        val selectedId = printTheme.value.id?.ifEmpty {
            null
        } ?: kit().account().settings.filterPrinterSchemeId.value
        val existIndex = printThemeList.value.indexOfFirst { it.id == selectedId }
        _printTheme.value = if (existIndex != -1) {
            printThemeList.value[existIndex]
        } else {
            PrintSchemeEntity()
        }
    }

    /**
     * Changes the selection only locally; savePrintTheme persists it.
     */
    fun updatePrinterTheme(entity: PrintSchemeEntity) {
        _printTheme.value = entity
    }

    /**
     * In single-language mode, index 0 sets code 1 and any other index sets code 2, with no second
     * language. In bilingual mode, 0 gives first 1 and second 2, and any other index swaps them.
     * The local indices update through the delayInit subscriptions.
     */
    fun updateLanguageFirstTypeSelectIndex(value: Int) {
        if (_languageTypeSelectIndex.value == 0) {
            when (value) {
                0 -> 1
                else -> 2
            }.also {
                kit().account().settings.setFirstLanguage(LanguageCode.withCode(it))
                kit().account().settings.setSecondLanguage(LanguageCode.None)
            }
        } else {
            when (value) {
                0 -> 1 to 2
                else -> 2 to 1
            }.also { (first, second) ->
                kit().account().settings.setFirstLanguage(LanguageCode.withCode(first))
                kit().account().settings.setSecondLanguage(LanguageCode.withCode(second))
            }
        }
    }

    /**
     * Mode 0 keeps only the current first language, and mode 1 adds the other code as the second
     * language. Any other value changes nothing.
     */
    fun updateLanguageTypeSelectIndex(value: Int) {
        when (value) {
            0 -> {
                when (_languageFirstTypeSelectIndex.value) {
                    0 -> 1
                    else -> 2
                }.also {
                    kit().account().settings.setFirstLanguage(LanguageCode.withCode(it))
                    kit().account().settings.setSecondLanguage(LanguageCode.None)
                }
            }

            1 -> {
                when (_languageFirstTypeSelectIndex.value) {
                    0 -> 1 to 2
                    else -> 2 to 1
                }.also { (first, second) ->
                    kit().account().settings.setFirstLanguage(LanguageCode.withCode(first))
                    kit().account().settings.setSecondLanguage(LanguageCode.withCode(second))
                }
            }
        }
    }

    fun updateFontSizeSelectIndex(value: Int) {
        // Only the settings are written; the fontSizeTypes subscription sets the local index.
        kit().account().settings.setFontSize(FontSizeTypeEnum.typeOf(value))
    }

    /**
     * Written both locally and to the settings, because no subscription feeds this flow back.
     */
    fun updateSevereTimeoutSelectIndex(value: Int) {
        _severeTimeOutSelectIndex.value = value
        kit().account().settings.severeTimeout = value
    }

    fun updateTimeoutSelectIndex(value: Int) {
        _timeOutSelectIndex.value = value
        kit().account().settings.orderTimeout = value
    }

    fun updatePageSelectIndex(value: Int) {
        _selectIndexPage.value = value
    }

    fun updateVoiceNotification(enabled: Boolean) {
        kit().account().settings.setStartVoiceNotification(enabled)
    }

    /**
     * Index 1 maps to Chinese, and 0 or any other index maps to English. The locale is saved to
     * preferences and the code to the settings, and the locale is built a second time for the
     * return value.
     */
    fun updateSystemLanguage(index: Int): Locale {
        val languageCode = when (index) {
            0 -> LanguageCode.English.code
            1 -> LanguageCode.Chinese.code
            else -> LanguageCode.English.code
        }
        val local: Locale = AppPickupDataCache.languageClassification(languageCode)
        SPTools.saveLocal(application, local)
        kit().account().settings.setSystemLanguage(languageCode)
        return AppPickupDataCache.languageClassification(languageCode)


    }

    fun updateShowOrderTableName(enabled: Boolean) {
        kit().account().settings.setShowOrderTableName(enabled)
    }

    fun updateShowOrderWaiter(enabled: Boolean) {
        kit().account().settings.setShowOrderWaiter(enabled)
    }

    fun updateShowOrderAddTime(enabled: Boolean) {
        kit().account().settings.setShowOrderAddTime(enabled)
    }

    val spLocal: Int get() {
        // Any saved language other than "en" counts as index 1.
        return if (SPTools.getLocal(application).language != "en") {
            1 // 中文
        } else {
            0 // 英文
        }
    }

    /**
     * Stores the language of an spLocal index: 1 is Chinese, any other index English.
     */
    fun saveSpLocal(index: Int) {
        SPTools.saveLocal(application, if (index == 1) Locale.CHINESE else Locale.ENGLISH)
    }

    fun updateShowDishCounts(enabled: Boolean) {
        kit().account().settings.setShowDishCounts(enabled)
    }

    fun updateShowDishCountsPosition(position: Int) {
        kit().account().settings.setShowDishCountsPosition(position)
    }

    fun updateDishCountsSortType(position: Int) {
        // Maps the position straight to an enum entry, so a position outside the entries throws.
        kit().account().settings.setDishCountsSortType(DishCountsSortType.entries[position])
    }

    fun updateOpGroupId(enabled: Boolean) {
        // Enabling stores an empty id, which turns isSyncOp on. Disabling gives the device a fresh
        // random group id of its own.
        kit().account().settings.setDeviceOpGroupId(if (enabled) "" else UUID.randomUUID().toString())
    }

}
