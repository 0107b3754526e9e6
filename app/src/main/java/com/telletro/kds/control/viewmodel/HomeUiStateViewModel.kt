/*
 * Keeps the home screen's UI state: pager positions, font size, text language, data load state,
 * connection and PIN-code flags, print theme and an order-type filter. At construction it
 * registers for bus events, starts a one-second clock and, after a short delay, mirrors settings,
 * order and printer flows from kit() into its own StateFlows on a private IO scope. The filter
 * dialog edits localSelectedOptions as a draft. updateOrderTypes saves the checked types, and
 * initTempSelection rebuilds the draft each time the saved filter emits. onCleared unregisters
 * events and cancels the private scope.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.event.registerEvent
import com.telletro.kds.control.event.unRegisterEvent
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.data.cache.AppPickupDataCache
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.global.kit
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.util.log.LocalLog

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.greenrobot.eventbus.Subscribe

class HomeUiStateViewModel(private val application: Application) : AndroidViewModel(application) {

    private val TAG by lazy { "HomeUiStateViewModel" }

    private val _selectPageIndex by lazy { MutableStateFlow(0) }
    /**
     * The MutableStateFlow itself is exposed, not a read-only view, so callers can also write the
     * page index.
     */
    val selectPageIndex = _selectPageIndex

    val ordersTypeOptions by lazy {
        mutableStateListOf(
            HomeOrdersType(R.string.all_text, OrderTypeEnum.NO_DEFINE),
            HomeOrdersType(R.string.dine_in_text, OrderTypeEnum.DINE_IN),
            HomeOrdersType(R.string.pick_up_text, OrderTypeEnum.PICK_UP),
            HomeOrdersType(R.string.delivery_text, OrderTypeEnum.DELIVERY),
            HomeOrdersType(R.string.walk_in_text, OrderTypeEnum.WALK_IN),
        )
    }
    /**
     * Draft selection for the filter dialog, built from copy() of each option so checkbox edits
     * replace draft entries without touching ordersTypeOptions. Index 0 is the "all" (NO_DEFINE)
     * entry and indices 1 onward are specific types; the selection logic below relies on that
     * order.
     */
    val localSelectedOptions = SnapshotStateList<HomeOrdersType>().apply {
        ordersTypeOptions.map { i -> i.copy() }
            .also { addAll(it) }
    }

    /**
     * Page counters are backed by Compose int state so composables reading the properties below
     * recompose on change. The start values 0 and 1 match what disconnectInit restores.
     */
    private val processingCurrentPageState = mutableIntStateOf(0)

    private val processingTotalPagesState = mutableIntStateOf(1)

    private val historyCurrentPageState = mutableIntStateOf(0)

    private val historyTotalPagesState = mutableIntStateOf(1)

    var processingCurrentPage: Int
        get() = processingCurrentPageState.intValue
        set(value) {
            processingCurrentPageState.intValue = value
        }

    var processingTotalPages: Int
        get() = processingTotalPagesState.intValue
        set(value) {
            processingTotalPagesState.intValue = value
        }

    var historyCurrentPage: Int
        get() = historyCurrentPageState.intValue
        set(value) {
            historyCurrentPageState.intValue = value
        }

    var historyTotalPages: Int
        get() = historyTotalPagesState.intValue
        set(value) {
            historyTotalPagesState.intValue = value
        }

    /**
     * SupervisorJob keeps one failing collector from cancelling the others, and the handler logs
     * any uncaught exception instead of crashing. The scope is created on first use and cancelled
     * in onCleared.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            LocalLog.e(
                TAG,
                "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}"
            )
        })
    }

    private val _fontSizeType by lazy {
        MutableStateFlow(FontSizeTypeEnum.FONT_SIZE_MEDIUM)
    }
    val fontSizeType = _fontSizeType

    /** Attribute text size of the chosen font size. */
    private val _attrFontSizeType by lazy { MutableStateFlow(FontSizeTypeEnum.FONT_SIZE_MEDIUM.size1) }
    val attrFontSizeType = _attrFontSizeType

    private val _isBothLanguage = MutableStateFlow(false)
    val isBothLanguage = _isBothLanguage

    //默认英文
    private val _textLanguage = MutableStateFlow(LanguageCode.English)
    val textLanguage = _textLanguage

    // 数据加载状态
    private val _stateLoadData = MutableStateFlow<DataLoadState>(DataLoadState.Idle)
    val stateLoadData = _stateLoadData

    //首页时间
    private val _homeTimePassed by lazy {
        // Seeded with the current time so the clock has a value before the first one-second tick.
        MutableStateFlow(ItemHomeOrder.formatTimeSecond(System.currentTimeMillis()))
    }
    val homeTimePassed = _homeTimePassed

    //网络状态
    private val _isReconnect = MutableStateFlow(false)
    val isReconnect = _isReconnect

    private val _isBackPinCode = MutableStateFlow(false)
    val isBackPinCode = _isBackPinCode

    private val _printTheme = MutableStateFlow<PrintSchemeEntity?>(null)
    val printTheme = _printTheme

    /**
     * Resources for the chosen text language; starts as the application's own and is replaced by
     * updateLocale.
     */
    val actionTypeResource: MutableState<Resources> =
        mutableStateOf(application.resources)

    init {
        registerEvent()
        // delayInit starts only after a 1 ms suspension and then runs on the IO scope, so flow
        // subscriptions are not set up inside the constructor itself.
        viewModelScope.launch {
            delay(1)
            scope.launch {
                delayInit()
            }
        }
        viewModelScope.launch {
            // Ends when viewModelScope is cancelled as the ViewModel is cleared.
            while (isActive) {
                delay(1000)
                _homeTimePassed.value = ItemHomeOrder.formatTimeSecond(System.currentTimeMillis())
            }
        }
    }

    /**
     * Unregistering first stops bus events reaching a cleared model. Cancelling scope ends every
     * collector delayInit launched on it; the orderTypeLanguages collector runs on viewModelScope
     * and ends with that.
     */
    override fun onCleared() {
        unRegisterEvent()
        scope.cancel()
        super.onCleared()
    }

    /**
     * Copies the current configuration so only the locale changes, then publishes the Resources of
     * a context built from it.
     */
    private fun updateLocale(locale: Locale) {
        actionTypeResource.value =
            application.createConfigurationContext(
                Configuration(application.resources.configuration).apply {
                    setLocale(locale)
                }).resources
    }

    /**
     * Returns both pagers to page 0 of 1 and turns voice notification off while the connection is
     * down.
     */
    private fun disconnectInit() {
        processingCurrentPage = 0
        processingTotalPages = 1

        historyCurrentPage = 0
        historyTotalPages = 1
        kit().account().settings.setVoiceNotification(false)
    }

    @Subscribe
    fun onNettyConnectChange(event: KitEvent) {
        LocalLog.i(TAG, "get kit event=$event")
        // Disconnect raises the reconnect flag and resets paging. Reconnecting changes nothing.
        // Reconnected clears the flag. BackPinCode clears it and raises the PIN flag, which stays
        // set until updateBackPinCode(false).
        when (event) {
            KitEvent.Disconnect -> {
                _isReconnect.value = true
                disconnectInit()
            }

            is KitEvent.Reconnecting -> {
            }

            KitEvent.Reconnected -> {
                _isReconnect.value = false
            }

            KitEvent.BackPinCode -> {
                _isReconnect.value = false
                _isBackPinCode.value = true
            }
        }
    }

    fun updateBackPinCode(flag: Boolean) {
        _isBackPinCode.value = flag
    }

    @Suppress("OPT_IN_USAGE")
    internal fun delayInit() {
        // The emitted value is unused because initTempSelection reads filterOrderTypes.value
        // itself.
        kit().account().settings.filterOrderTypes.onEach {
            initTempSelection()
        }.launchIn(scope)
        kit().account().settings.fontSizeTypes.onEach {
            _fontSizeType.value = it
            _attrFontSizeType.value = it.size1
        }.launchIn(scope)
        kit().account().settings.firstLanguageTypes.onEach {
            // Also set here from the second language's current value, so the flag is correct when
            // only the first language emits.
            _isBothLanguage.value =
                kit().account().settings.secondLanguageTypes.value != LanguageCode.None
            _textLanguage.value = it
            updateLocale(
                AppPickupDataCache.languageClassification(_textLanguage.value.code)
            )
        }.launchIn(scope)
        kit().account().settings.secondLanguageTypes.onEach {
            _isBothLanguage.value = it != LanguageCode.None
        }.launchIn(scope)
        kit().account().orders.stateLoadData.onEach {
            _stateLoadData.value = it
        }.launchIn(scope)
        kit().account().printers.currentPrinter.onEach {
            _printTheme.value = it
        }.launchIn(scope)
        // Sets each option's display name from the map by its type; a type absent from the map
        // gets null.
        kit().account().orders.orderTypeLanguages.onEach { models ->
            ordersTypeOptions.forEach { item ->
                item.showName.value =
                    models[item.type]
            }
        }.launchIn(viewModelScope)
    }


    /**
     * The "all" entry counts too, since it is an ordinary element of the draft.
     */
    fun hasAtLeastOneSelected(): Boolean {
        return localSelectedOptions.any { it.isCheck }
    }

    /**
     * Rebuilds the draft from the saved filter on the IO scope: an option is checked only if its
     * type is in the saved list, so "all" starts checked only if NO_DEFINE itself was saved,
     * unless the rule below applies.
     */
    fun initTempSelection() {
        scope.launch {
            localSelectedOptions.clear()
            localSelectedOptions.addAll(
                ordersTypeOptions.map { i ->
                    i.copy(
                        isCheck = kit().account().settings.filterOrderTypes.value.contains(i.type)
                    )
                }
            )
            // All specific types selected: mark the "all" option as selected too
            if (localSelectedOptions.indexOfLast { !it.isCheck } < 1) {
                // Example: checks [false,true,true,true,true] give indexOfLast 0, so "all" becomes
                // checked; [true,true,false,true,true] give 2 and nothing changes. An all-checked
                // draft gives -1 and also passes.
                localSelectedOptions[0] = localSelectedOptions[0].copy(isCheck = true)
            }
        }
    }

    /**
     * NO_DEFINE is included when "all" is checked. With nothing checked a toast is posted,
     * settings are left unchanged and false is returned. Otherwise the filter is saved, voice
     * notification is switched off and true is returned.
     */
    fun updateOrderTypes(): Boolean {
        val selected = localSelectedOptions
            .mapNotNull { option ->
                if (option.isCheck) option.type else null
            }
        if (selected.isEmpty()) {
            postToastEvent(R.string.order_type_check_hint)
            return false
        }
        with(kit().account().settings) {
            setFilterOrderTypes(selected)
            setVoiceNotification(false)
        }
        return true
    }

    /**
     * Index 0 sets every entry to isChecked. Any other index sets that entry, then syncs "all" to
     * whether indices 1 to the end are all checked. Example: with everything checked, unchecking
     * index 2 makes the flag false, so index 0 is unchecked too. An index past the end throws
     * inside the coroutine and is logged by the scope's handler.
     */
    fun updateLocalSelectOrderType(index: Int, isChecked: Boolean) {
        scope.launch {
            if (index == 0) {
                if (isChecked) {
                    localSelectedOptions.forEachIndexed { index2, homeOrdersType ->
                        localSelectedOptions[index2] =
                            homeOrdersType.copy(isCheck = true)
                    }
                } else {
                    localSelectedOptions.forEachIndexed { index2, homeOrdersType ->
                        localSelectedOptions[index2] =
                            homeOrdersType.copy(isCheck = false)
                    }
                }
            } else {
                localSelectedOptions[index] = localSelectedOptions[index].copy(isCheck = isChecked)
                val flag = localSelectedOptions.subList(
                    1,
                    localSelectedOptions.size
                ).all { it.isCheck }
                if (flag != localSelectedOptions[0].isCheck) {
                    localSelectedOptions[0] = localSelectedOptions[0].copy(isCheck = flag)
                }
            }
        }
    }

    /**
     * The value is stored as given, with no range check.
     */
    fun updatePageIndex(value: Int) {
        _selectPageIndex.value = value
    }


}
