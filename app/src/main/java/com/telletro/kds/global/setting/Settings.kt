/*
 * Keeps one account's device settings in StateFlows backed by a private SharedPreferences file, so
 * the UI can observe values that also survive restarts. postInit must run first: it opens the
 * preferences and loads each stored value into its flow, and every private get/put helper uses
 * that lateinit handle. Most setters update a flow, write the matching key with apply() and upload
 * a SETTING log entry. Device name, op group and printer changes also send a heartbeat over the
 * account's persistent connection. Shop info, the account entity and the host IP together decide
 * whether account info is returned.
 */
package com.telletro.kds.global.setting

import android.content.Context
import android.content.SharedPreferences
import com.evrivex.clientlib.entity.MerchantInfoBean
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.evrivex.clientlib.util.GsonUtil
import com.telletro.kds.data.cache.SPTools
import com.telletro.kds.data.entity.AccountEntity
import com.telletro.kds.global.common.types.DishCountsSortType
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.SettingKey
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.AccountInstance
import com.telletro.kds.global.kit
import com.telletro.kds.util.DeviceUtils
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.LogScene
import com.telletro.kds.util.log.UploadLogEntity
import java.util.UUID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Implements AccountContext: postInit loads state and cleanup clears the account entity; network()
 * and accountInstance.network reach the persistent connection.
 */
class Settings(override val accountInstance: AccountInstance) : AccountContext {
    /**
     * Lazy runtime simple class name, used as the LocalLog tag in every log call here.
     */
    override val TAG by lazy {
        this::class.java.simpleName
    }

    /**
     * shared preferences 存储位置
     */
    private lateinit var sharedPreferences: SharedPreferences

    /***系统语言**/
    val systemLanguage = MutableStateFlow<LanguageCode>(LanguageCode.English)

    /**过滤的订单类型*/
    val filterOrderTypes = MutableStateFlow<List<OrderTypeEnum>>(OrderTypeEnum.entries)

    /**过滤的打印机id */
    val filterPrinterSchemeId = MutableStateFlow<String?>(null)

    /**
     * Starts at medium; postInit replaces it with FontSizeTypeEnum.typeOf of the stored
     * "font_size" int, defaulting to 1.
     */
    val fontSizeTypes =
        MutableStateFlow<FontSizeTypeEnum>(FontSizeTypeEnum.FONT_SIZE_MEDIUM)

    /**第一语言*/
    val firstLanguageTypes = MutableStateFlow<LanguageCode>(LanguageCode.English)

    /**第二语言*/
    val secondLanguageTypes = MutableStateFlow<LanguageCode>(LanguageCode.None)

    /**
     * This is the lasting on/off preference; isVoiceNotification below is the temporary switch.
     * postInit also defaults "voice_enabled" to true.
     */
    val isStartVoiceNotification = MutableStateFlow(true) //语音播报默认开启
    /**
     * These three display toggles start false and are reloaded from their show_order_* keys in
     * postInit.
     */
    val isShowOrderTableName = MutableStateFlow(false)
    val isShowOrderWaiter = MutableStateFlow(false)
    val isShowOrderAddTime = MutableStateFlow(false)

    /**
     * Not persisted: set only by dispatchAccountInfo with a non-null value and cleared by cleanup,
     * so it is null after a restart until dispatched again.
     */
    private var accountEntity: AccountEntity? = null

    /**临时 停止语音播报**/
    val isVoiceNotification = MutableStateFlow(false)

    /***主机地址****/
    val ipAddress = MutableStateFlow("")
    /**
     * Empty until postInit reads "kds_device_name"; setDeviceName compares against it to skip
     * redundant writes.
     */
    val deviceName = MutableStateFlow("")

    /*****app是否在后台 **/
    val isAppBack = MutableStateFlow(false)

    /*****是否显示备餐汇总  **/
    val isShowDishCounts = MutableStateFlow<Boolean>(false)
    /**
     * Stored as a plain int under SHOW_DISH_COUNTS_POSITION; no range check is applied here.
     */
    val showDishCountsPosition = MutableStateFlow<Int>(0)
    /**
     * Persisted as type.code and read back through DishCountsSortType.with, defaulting to code 0.
     */
    val dishCountsSortType = MutableStateFlow(DishCountsSortType.COUNT)


    /**
     * 机器唯一标识
     * */
    var mineDeviceOpGroupId = ""


    /**
     * 操作组
     */
    val deviceOpGroupId = MutableStateFlow("")

    /**
     * Epoch milliseconds of the last setDeviceOpGroupId call, or 0 if none was ever stored.
     */
    val deviceOpGroupUpdateTime = MutableStateFlow(0L)


    /**
     * IO scope with a SupervisorJob, so a failing child does not cancel its siblings. Uncaught
     * exceptions are logged by the handler below and do not crash. Only setVoiceNotification
     * launches work here.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LocalLog.e(
                    TAG,
                    "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}"
                )
            }
        })
    }
    /**
     * The setter cancels the previous job before replacing it. Assigning null therefore cancels
     * any pending delayed change, and at most one job is referenced.
     */
    var voiceNotificationJob: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    /**用于全局变化 变量**/
    val isConnecting = MutableStateFlow(false)

    /**
     * Observable mirror of the private merchantInfoBean, pushed by that field's setter.
     */
    val stateMerchantInfo = MutableStateFlow<MerchantInfoBean?>(null)

    fun setConnecting(state: Boolean) {
        isConnecting.value = state
    }

    /**
     * Logs before the equality check. An unchanged name returns early: nothing is stored, no
     * heartbeat is sent and no log is uploaded.
     */
    fun setDeviceName(name: String) {
        LocalLog.i(TAG, "set device name: $name")
        if (name == deviceName.value) {
            return
        }
        deviceName.value = name
        putString("kds_device_name", name)
        network().persistent.sendHeartbeat()
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "deviceName" to name,
                )
            )
        )
    }

    /**
     * A null or empty ip only removes the stored key; ipAddress keeps its old value, so
     * hasAccountInfo can stay true until the next postInit reloads an empty string. A non-empty ip
     * is stored and logged only when it differs.
     */
    fun setIpAddress(ip: String?) {
        LocalLog.i(TAG, "set host ip: $ip")
        if (!ip.isNullOrEmpty()) {
            if (ipAddress.value != ip) {
                ipAddress.value = ip
                putString("server_ip_address", ip)
                LogReportManger.uploadLog(
                    UploadLogEntity.SimpleLog(
                        LogScene.SETTING,
                        params = hashMapOf(
                            "hostIp" to "$ip",
                        )
                    )
                )
            }
        } else {
            remove("server_ip_address")
        }
    }

    /**
     * Updates the flow only and is not persisted; postInit takes the language from
     * SPTools.getLocal instead.
     */
    fun setSystemLanguage(code: Int) {
        systemLanguage.value = LanguageCode.withCode(code)
    }

    /**
     * Writes and uploads on every call, even when the value is unchanged.
     */
    fun setStartVoiceNotification(enabled: Boolean) {
        LocalLog.i(TAG, "set voice enabled: $enabled")
        isStartVoiceNotification.value = enabled
        putBoolean("voice_enabled", enabled)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "enableVoice" to "$enabled",
                )
            )
        )
    }

    fun setShowOrderTableName(enabled: Boolean) {
        LocalLog.i(TAG, "set show table name enabled: $enabled")
        isShowOrderTableName.value = enabled
        putBoolean("show_order_table_name", enabled)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "showOrderTableName" to "$enabled",
                )
            )
        )
    }

    fun setShowDishCounts(enabled: Boolean) {
        LocalLog.i(TAG, "set show dish counts enabled: $enabled")
        isShowDishCounts.value = enabled
        putBoolean("SHOW_DISH_COUNTS", enabled)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "showDishCounts" to "$enabled",
                )
            )
        )
    }


    /**
     * No bounds check on position; whatever int arrives is stored and published.
     */
    fun setShowDishCountsPosition(position: Int) {
        LocalLog.i(TAG, "set show dish counts position: $position")
        showDishCountsPosition.value = position
        putInt("SHOW_DISH_COUNTS_POSITION", position)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "showDishCountsPosition" to position,
                )
            )
        )
    }

    /**
     * The int code is stored, not the enum name, so codes must stay stable for saved values to
     * read back.
     */
    fun setDishCountsSortType(type: DishCountsSortType) {
        LocalLog.i(TAG, "set show dish counts sort: $type")
        dishCountsSortType.value = type
        putInt("DISH_COUNTS_SORT_TYPE", type.code)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "dishCountsSortType" to type,
                )
            )
        )
    }

    /**
     * Value and timestamp are stored first. The time flow is set before the id flow, so a
     * collector reacting to the id already sees the new time. The heartbeat follows both updates.
     */
    fun setDeviceOpGroupId(value: String) {
        LocalLog.i(TAG, "set op group id: $value")
        val current = System.currentTimeMillis()
        putString("DEVICE_OP_GROUP_ID", value)
        putLong("DEVICE_OP_GROUP_UPDATE_TIME", current)
        deviceOpGroupUpdateTime.value = current
        deviceOpGroupId.value = value
        network().persistent.sendHeartbeat()
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "deviceOpGroupId" to value,
                )
            )
        )
    }

    fun setShowOrderWaiter(enabled: Boolean) {
        LocalLog.i(TAG, "set show waiter enabled: $enabled")
        isShowOrderWaiter.value = enabled
        putBoolean("show_order_waiter", enabled)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "showOrderWaiter" to "$enabled",
                )
            )
        )
    }

    fun setShowOrderAddTime(enabled: Boolean) {
        LocalLog.i(TAG, "set show add time enabled: $enabled")
        isShowOrderAddTime.value = enabled
        putBoolean("show_order_add_time", enabled)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "showOrderAddtime" to "$enabled",
                )
            )
        )
    }

    /**
     * Stores the enum's type int; desc is used only for logging.
     */
    fun setFontSize(types: FontSizeTypeEnum) {
        LocalLog.i(TAG, "set font size: ${types.desc}")
        fontSizeTypes.value = types
        putInt("font_size", types.type)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "fontSize" to types.desc,
                )
            )
        )
    }

    /**
     * Null when no shop is loaded. Callers build the printer-filter key from it, which then ends
     * in "#null" through string interpolation.
     */
    fun getShopId(): String? {
        return merchantInfoBean?.shopId
    }

    fun getShopName(): String? {
        return merchantInfoBean?.shopName
    }

    /**
     * Pin code length from the loaded merchant info, or null without it.
     */
    val shopPinCodeFormat: Int?
        get() {
            return merchantInfoBean?.pinCodeLength
        }


    /**
     * Not backed by a flow: each read goes to SharedPreferences and returns 0 when never set.
     */
    var orderTimeout: Int
        get() = getInt("order_timeout", 0)
        set(value) {
            LocalLog.i(TAG, "set order timeout: $value")
            putInt("order_timeout", value)
            LogReportManger.uploadLog(
                UploadLogEntity.SimpleLog(
                    LogScene.SETTING,
                    params = hashMapOf(
                        "orderTimeout" to "$value",
                    )
                )
            )
        }


    /**
     * Same storage pattern as orderTimeout, under its own key, with a default of 0.
     */
    var severeTimeout: Int
        get() = getInt("severe_timeout", 0)
        set(value) {
            LocalLog.i(TAG, "set order severe timeout: $value")
            putInt("severe_timeout", value)
            LogReportManger.uploadLog(
                UploadLogEntity.SimpleLog(
                    LogScene.SETTING,
                    params = hashMapOf(
                        "orderSevereTimeout" to "$value",
                    )
                )
            )
        }

    /**
     * Stored as the language code; postInit falls back to code 1 when the key is absent.
     */
    fun setFirstLanguage(types: LanguageCode) {
        LocalLog.i(TAG, "set first language: ${types.desc}")
        firstLanguageTypes.value = types
        putInt("first_language", types.code)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "firstLanguage" to types.desc,
                )
            )
        )
    }

    /**
     * postInit falls back to code 0 here, while the flow itself starts at None.
     */
    fun setSecondLanguage(types: LanguageCode) {
        LocalLog.i(TAG, "set second language: ${types.desc}")
        secondLanguageTypes.value = types
        putInt("second_language", types.code)
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "secondLanguage" to types.desc,
                )
            )
        )
    }

    /**
     * 保存用户过滤订单类型
     */
    fun setFilterOrderTypes(types: List<OrderTypeEnum> = OrderTypeEnum.entries.minus(OrderTypeEnum.NO_DEFINE)) {
        // The default argument is every entry except NO_DEFINE.
        LocalLog.i(TAG, "set order filter types: ${types.joinToString(",") { it.desc } }")
        // DINE_IN_NO_TABLE follows DINE_IN, and NO_DEFINE is always stripped. [DINE_IN] becomes
        // [DINE_IN, DINE_IN_NO_TABLE], and [DINE_IN_NO_TABLE] alone becomes an empty list.
        val list = (if (types.contains(OrderTypeEnum.DINE_IN)) {
            types + OrderTypeEnum.DINE_IN_NO_TABLE
        } else {
            types - OrderTypeEnum.DINE_IN_NO_TABLE
        }).minus(OrderTypeEnum.NO_DEFINE)
        // Set comparison ignores order and duplicates, so only a real change is published and
        // written. The list is saved as comma-joined type ints.
        if (filterOrderTypes.value.toSet() != list.toSet()) {
            filterOrderTypes.value = list
            putIntArray("filter_order_type", list.map { it.type }.toIntArray())
            // The uploaded log lists the caller's types, before the DINE_IN_NO_TABLE and NO_DEFINE
            // adjustments.
            LogReportManger.uploadLog(
                UploadLogEntity.SimpleLog(
                    LogScene.SETTING,
                    params = hashMapOf(
                        "filterOrderTypes" to types.joinToString(", ") {
                            it.desc
                        },
                    )
                )
            )
        }
    }

    /*过滤打印机**/
    fun setFilterPrinter(printer: String) {
        // The key carries the current shop id, so each shop keeps its own printer filter;
        // updateShopInfo reloads it when the shop changes. There is no equality check, so every
        // call writes and sends a heartbeat.
        LocalLog.i(TAG, "set printer: $printer")
        putString("filter_printer_scheme_id#${getShopId()}", printer)
        filterPrinterSchemeId.value = printer
        network().persistent.sendHeartbeat()
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.SETTING,
                params = hashMapOf(
                    "printer" to printer,
                )
            )
        )
    }

    /***
     * 开关语音播报
     * @param enabled 是否开启
     * @param time 延时时间 毫秒
     */
    fun setVoiceNotification(enabled: Boolean, time: Long = 0L) {
        // time 0 cancels any pending job and applies the value at once. Otherwise, while a job is
        // active, new requests are ignored even if enabled differs. Example: (true, 5000) then
        // (false, 1000) two seconds later leaves the flow turning true at 5 s; a later (false)
        // with time 0 cancels and applies immediately.
        LocalLog.i(TAG, "set voice notification: $enabled $time")
        if (time == 0L) {
            voiceNotificationJob = null
            isVoiceNotification.value = enabled
        } else {
            //正在倒计时或者已经有倒计时功能 则不在赋值
            if (voiceNotificationJob?.isActive == true) {
                return
            } else {
                voiceNotificationJob = scope.launch {
                    delay(time)
                    isVoiceNotification.value = enabled
                }
            }
        }
    }

    fun setAppBack(flag: Boolean) {
        isAppBack.value = flag
    }

    /**
     * Every assignment, including the one in postInit, also publishes to stateMerchantInfo.
     */
    private var merchantInfoBean: MerchantInfoBean? = null
        set(value) {
            field = value
            stateMerchantInfo.value = field
        }

    fun getMerchantInfoBean() = merchantInfoBean

    /**
     * The in-memory value and flow change even for null. A non-null bean is saved as JSON, the
     * printer filter is reloaded for its shop id and the method returns true; the return inside
     * the inline run exits the method. A null bean removes "shop_info", leaves the printer filter
     * as is and returns false.
     */
    fun updateShopInfo(merchantInfoBean: MerchantInfoBean?): Boolean {
        LocalLog.i(TAG, "set shop: ${merchantInfoBean?.shopId}")
        this.merchantInfoBean = merchantInfoBean
        merchantInfoBean?.run {
            // A null serialization is stored as "", which postInit treats as missing.
            putString("shop_info", GsonUtil.jsonToString(merchantInfoBean) ?: "")
            filterPrinterSchemeId.value =
                getString("filter_printer_scheme_id#${getShopId()}")
            return true
        }
        remove("shop_info")
        return false
    }

    /**
     * 用户信息
     */
    fun dispatchAccountInfo(accountEntity: AccountEntity?): Boolean {
        // A null argument is ignored and keeps any earlier entity; the result says whether one was
        // stored.
        accountEntity?.run {
            this@Settings.accountEntity = this
            return true
        }
        return false
    }

    /**
     * 是否有相关用户信息
     */
    fun hasAccountInfo(): Boolean {
        // All three must be present: a non-empty host IP, shop info and an account entity.
        return ipAddress.value.isNotEmpty() && merchantInfoBean != null && accountEntity != null
    }

    /**
     * 获取用户基本信息
     */
    fun accountInfo(): AccountEntity? {
        // Returns null whenever any of those parts is missing, even if an account entity is held.
        return if (!hasAccountInfo()) {
            null
        } else accountEntity
    }

    /**
     * Preferences are opened only once, so repeated calls reuse the handle. Shop info must load
     * before the printer filter, because that key is built from getShopId.
     */
    override fun postInit() {
        if (!this@Settings::sharedPreferences.isInitialized) {
            sharedPreferences = sharedPreferences(kit().context)
        }
        // An empty stored string is treated the same as a missing key.
        getString("shop_info", "")?.takeIf { it.isNotEmpty() }?.let {
            merchantInfoBean = GsonUtil.fromJson<MerchantInfoBean>(
                it, MerchantInfoBean::class.java
            )
        }
        systemLanguage.value = LanguageCode.with(SPTools.getLocal(kit().context))
        // A missing key, or one that parses to no ints, falls back to all types except NO_DEFINE.
        // A stored "" splits to [""], toIntOrNull drops it, the list is empty and the default is
        // used.
        filterOrderTypes.value = getIntArray("filter_order_type")?.let { array ->
            array.map {
                OrderTypeEnum.typeOf(it)
            }.ifEmpty { null }
        } ?: OrderTypeEnum.entries.minus(OrderTypeEnum.NO_DEFINE)
        filterPrinterSchemeId.value = getString("filter_printer_scheme_id#${getShopId()}")
        fontSizeTypes.value = FontSizeTypeEnum.typeOf(
            getInt(
                "font_size",
                1
            )
        )
        firstLanguageTypes.value = LanguageCode.withCode(
            getInt(
                "first_language",
                1
            )
        )
        secondLanguageTypes.value = LanguageCode.withCode(
            getInt(
                "second_language",
                0
            )
        )
        isStartVoiceNotification.value = getBoolean("voice_enabled", true)
        ipAddress.value = getString("server_ip_address", "") ?: ""
        deviceName.value = getString("kds_device_name", "") ?: ""
        // Taken from the current connection state rather than from storage.
        isConnecting.value = accountInstance.network.persistent.isConnected()
        isShowOrderTableName.value = getBoolean("show_order_table_name", false)
        isShowOrderWaiter.value = getBoolean("show_order_waiter", false)
        isShowOrderAddTime.value = getBoolean("show_order_add_time", false)
        isShowDishCounts.value = getBoolean("SHOW_DISH_COUNTS", false)
        showDishCountsPosition.value = getInt("SHOW_DISH_COUNTS_POSITION", 0)
        dishCountsSortType.value = DishCountsSortType.with(
            getInt(
                "DISH_COUNTS_SORT_TYPE",
                0
            )
        )
        // Reuses the stored id. Otherwise it takes the device SN, or a random UUID when the SN is
        // empty, and stores it once so the id stays stable across restarts.
        mineDeviceOpGroupId = getString("MINE_DEVICE_OP_GROUP_ID")
            ?: DeviceUtils.getSN().ifEmpty { UUID.randomUUID().toString() }.also {
                putString("MINE_DEVICE_OP_GROUP_ID", it)
            }
        deviceOpGroupUpdateTime.value = getLong("DEVICE_OP_GROUP_UPDATE_TIME", 0L)
        deviceOpGroupId.value = getString("DEVICE_OP_GROUP_ID") ?: ""
    }

    /**
     * Only the account entity is cleared; flows and stored preferences keep their values.
     */
    override fun cleanup() {
        this.accountEntity = null
    }

    companion object {
        @JvmStatic
        fun sharedPreferences(context: Context): SharedPreferences {
            // Shared "settings" file in private mode. @JvmStatic lets Java call it as a static
            // method without a Settings instance.
            return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        }
    }

    private fun getBoolean(@SettingKey key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    private fun putBoolean(@SettingKey key: String, value: Boolean) {
        // apply() writes to disk asynchronously, but the new value is visible at once to later
        // reads through the same preferences.
        val edit = sharedPreferences.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }

    private fun getString(@SettingKey key: String, defaultValue: String? = null): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    private fun putString(@SettingKey key: String, value: String?) {
        val edit = sharedPreferences.edit()
        edit.putString(key, value)
        edit.apply()
    }


    private fun getLong(@SettingKey key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    private fun putLong(@SettingKey key: String, value: Long) {
        val edit = sharedPreferences.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    private fun getInt(@SettingKey key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    private fun putInt(@SettingKey key: String, value: Int) {
        val edit = sharedPreferences.edit()
        edit.putInt(key, value)
        edit.apply()
    }

    private fun getIntArray(@SettingKey key: String): IntArray? {
        // Reads a comma-joined string and drops parts that are not ints: "1,x,3" gives [1, 3], and
        // a missing key gives null.
        return sharedPreferences.getString(key, null)?.split(",")?.mapNotNull {
            it.toIntOrNull()
        }?.toIntArray()
    }

    private fun putIntArray(@SettingKey key: String, array: IntArray) {
        val edit = sharedPreferences.edit()
        // [1, 3] is saved as "1,3"; an empty array is saved as "", which reads back as an empty
        // array.
        edit.putString(key, array.joinToString(","))
        edit.apply()
    }

    /**
     * After removal, reads return each getter's default value.
     */
    private fun remove(@SettingKey key: String) {
        val edit = sharedPreferences.edit()
        edit.remove(key)
        edit.apply()
    }
}
