/*
 * Turns a KdsOrderBean into Compose state that the UI observes: order number, type icon and label,
 * note, table, waiter, times and status flags. update() copies the bean into that state, and init
 * calls it so every field is filled at construction. Assigning originOrderType, timeOutType or
 * severeTimeOutType runs a setter that derives further state, so update() assigns them instead of
 * writing the derived fields itself. The companion object holds the shared date formatters and the
 * formatting helpers.
 */
package com.telletro.kds.control.viewmodel.entity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.evrivex.clientlib.enums.OrderTypeEnum
import com.telletro.kds.R
import com.telletro.kds.global.kit
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.SevereTimeoutTypeEnum
import com.telletro.kds.global.common.types.TimeoutTypeEnum

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class ItemHomeOrder(bean: KdsOrderBean, val isHistory: Boolean = false) {

    var bean: KdsOrderBean = bean
        private set

    val orderTypeIcon: MutableIntState = mutableIntStateOf(R.drawable.walk_in_icons)
    val orderNo: MutableState<String> = mutableStateOf("")
    val orderType: MutableIntState = mutableIntStateOf(R.string.dine_in_text)
    val orderTypeLangName: MutableState<String?> = mutableStateOf(null)

    /**
     * The initializer does not run the setter, so the icon, label and language name keep their
     * defaults until update() assigns this property again.
     */
    var originOrderType: OrderTypeEnum = OrderTypeEnum.typeOf(bean.type)
        set(value) {
            field = value

            // Reads the account's per-type name map and gives null when the type has no entry.
            orderTypeLangName.value =
                kit().account().orders.orderTypeLanguages.value[field]

            when (field) {
                OrderTypeEnum.DINE_IN -> {
                    orderTypeIcon.intValue = R.drawable.dine_in_icons
                    orderType.intValue = R.string.dine_in_text
                }

                OrderTypeEnum.PICK_UP -> {
                    orderTypeIcon.intValue = R.drawable.pick_up_icons
                    orderType.intValue = R.string.pick_up_text
                }

                OrderTypeEnum.WALK_IN -> {
                    orderTypeIcon.intValue = R.drawable.walk_in_icons
                    orderType.intValue = R.string.walk_in_text
                }

                OrderTypeEnum.DELIVERY -> {
                    orderTypeIcon.intValue = R.drawable.delivery_icons
                    orderType.intValue = R.string.delivery_text
                }

                else -> {
                    orderTypeIcon.intValue = R.drawable.dine_in_icons
                    orderType.intValue = R.string.dine_in_text
                }
            }
        }

    val note: MutableState<String> = mutableStateOf("")
    val timePassed: MutableState<String> = mutableStateOf("")
    val tableName: MutableState<String> = mutableStateOf("")
    val waiterName: MutableState<String> = mutableStateOf("")
    val kdsState: MutableState<KdsStateEnum> = mutableStateOf(KdsStateEnum.PROCESSING)
    /**
     * Assigning recomputes orderIsTimeout from the time since kdsStartTime in milliseconds. For
     * example, an order started 400000 ms ago with field.time 300000 is flagged. The initializer
     * does not run the setter, so the flag stays false until updatePassedTime assigns it.
     */
    var timeOutType: TimeoutTypeEnum =
        TimeoutTypeEnum.typeOf(kit().account().settings.orderTimeout)
        set(value) {
            field = value
            orderIsTimeout.value = (System.currentTimeMillis() - bean.kdsStartTime) > field.time
        }
    var severeTimeOutType: SevereTimeoutTypeEnum =
        SevereTimeoutTypeEnum.typeOf(kit().account().settings.severeTimeout)
        set(value) {
            field = value
            // A threshold of -1 turns severe timeout off, so the flag is always false.
            orderIsSevereTimeout.value =
                if (value.time == -1L) false else (System.currentTimeMillis() - bean.kdsStartTime) > field.time
        }
    val orderIsTimeout: MutableState<Boolean> = mutableStateOf(false)
    val orderIsSevereTimeout: MutableState<Boolean> = mutableStateOf(false)
    val dishes: SnapshotStateList<ItemHomeOrderContent.Dish> = mutableStateListOf()
    val orderUpdateTime: MutableState<String> = mutableStateOf("")

    val isEnableClick: MutableState<Boolean> = mutableStateOf(true)
    val isCancelOrder: MutableIntState = mutableIntStateOf(-1)
    val isRecall: MutableState<Boolean> = mutableStateOf(false)
    val isVoidOrder: MutableState<Boolean> = mutableStateOf(false)
    val readyTime: MutableState<String> = mutableStateOf("")

    /**
     * init must stay below every property declaration, because update() writes to these state
     * holders and they must already exist.
     */
    init {
        update(bean)
    }

    fun updatePassedTime() {
        // When isCancelOrder is 0, the elapsed time and timeout flags stop updating. The default
        // of -1 lets them update.
        if (isCancelOrder.intValue == 0) return
        // A processed order shows the fixed span from start to its last KDS update. An active
        // non-history order shows a live count. A history order that is not processed shows blank.
        timePassed.value =
            if (kdsState.value == KdsStateEnum.PROCESSED) formatMilliseconds(bean.kdsUpdateTime - bean.kdsStartTime)
            else if (!isHistory) formatMilliseconds(System.currentTimeMillis() - bean.kdsStartTime) else ""
        // Once an order is severely late, the regular timeout is no longer rechecked. The severe
        // check runs only after the regular one has fired, so it can lag by one call.
        if (!isHistory && !orderIsSevereTimeout.value) {
            timeOutType =
                TimeoutTypeEnum.typeOf(kit().account().settings.orderTimeout)
        }
        if (orderIsTimeout.value) {
            severeTimeOutType =
                SevereTimeoutTypeEnum.typeOf(kit().account().settings.severeTimeout)
        }
    }

    fun updateOrderTypeLangName() {
        orderTypeLangName.value =
            kit().account().orders.orderTypeLanguages.value[originOrderType]
    }

    /**
     * Uses a plain substring test. For example, scheme id 3 gives "#3", which matches "#1#3".
     */
    fun formatRecallFlag(input: String): Boolean {
        if (input.isEmpty()) return false

        val target = "#" + kit().account().settings.filterPrinterSchemeId.value

        return input.contains(target)
    }

    /**
     * bean is assigned first because the originOrderType setter and updatePassedTime read it.
     * updatePassedTime runs last because it depends on the kdsState set just above.
     */
    fun update(pBean: KdsOrderBean) {
        this.bean = pBean
        this.originOrderType = OrderTypeEnum.typeOf(bean.type)
        this.orderNo.value = bean.orderNo
        this.kdsState.value = KdsStateEnum.with(bean.localKdsState)
        this.note.value = bean.note ?: ""
        this.tableName.value = bean.dinnerTableName ?: ""
        this.waiterName.value = bean.username ?: ""
        this.orderUpdateTime.value = formatDateTime(bean.terminalUpdatedAt, false)
        this.isRecall.value = formatRecallFlag(bean.localKdsPrintSchemeRecalls)
        this.isVoidOrder.value = bean.status == 10
        // A readyTime of zero or less means no ready time, so the field shows blank.
        readyTime.value =
            if (bean.readyTime > 0) formatYearTime12h(bean.readyTime) else ""
        updatePassedTime()
    }

    companion object {
        /**
         * The formatters are built lazily once and shared by all instances. DateTimeFormatter is
         * immutable, so this sharing works across threads.
         */
        val formatDateTime: DateTimeFormatter by lazy {
            DateTimeFormatter.ofPattern("MM/dd HH:mm:ss", Locale.ENGLISH)
        }

        val formatTime: DateTimeFormatter by lazy {
            DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH)
        }

        val formatYearTime12h: DateTimeFormatter by lazy {
            DateTimeFormatter.ofPattern(
                "MM/dd/yyyy hh:mm a",
                Locale.ENGLISH
            )
        }

        /**
         * Hours appear only when nonzero. For example, 3723500 ms becomes 3723 s and then
         * "01:02:03", while 125000 ms becomes "02:05".
         */
        fun formatMilliseconds(milliseconds: Long): String {
            val seconds = milliseconds / 1000

            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60
            val remainingSeconds = seconds % 60

            return if (hours > 0) {
                String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
            } else {
                String.format("%02d:%02d", minutes, remainingSeconds)
            }
        }

        fun formatDateTime(timestamp: Long, includeDateOfToday: Boolean = true): String {
            val orderTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault())

            // Uses a non-short-circuit `or`, so the time-only pattern is used only when the
            // timestamp is today and includeDateOfToday is false, as in update().
            val formatter =
                if (!(orderTime.toLocalDate() == Instant.now()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate()) or includeDateOfToday
                ) formatDateTime else formatTime

            return orderTime.format(formatter)
        }

        fun formatTimeSecond(timestamp: Long): String {
            val orderTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault())
            return orderTime.format(formatTime)
        }

        fun formatYearTime12h(timestamp: Long): String {
            val orderTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault())
            return orderTime.format(formatYearTime12h)
        }
    }
}
