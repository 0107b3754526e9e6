/*
 * Persists app settings and small cached objects in a single Preferences DataStore, through
 * getters and setters that Java can call statically. Every read and write is wrapped in
 * runBlocking, so the calling thread waits until the DataStore read or edit finishes, including
 * when it is the main thread. Primitive values use typed keys, while objects are stored as JSON
 * strings from GsonUtil and parsed back with a TypeToken of their type. When a key is absent,
 * getters return a fixed default or one from the caller: an empty string, -1, 1, an empty list,
 * null or a new object.
 */
package com.telletro.kds.data.cache

import android.content.Context
import android.text.TextUtils
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.evrivex.clientlib.entity.DeviceEntity
import com.evrivex.clientlib.entity.DinnerTableEntity
import com.evrivex.clientlib.entity.MerchantInfoBean
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.data.entity.AccountEntity
import com.telletro.kds.data.entity.PaymentDevice
import com.telletro.kds.data.entity.SettingStateVo
import com.telletro.kds.util.log.LocalLog
import java.lang.reflect.Type
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

private const val TAG = "SPTools"

/**
 * The top-level delegate gives one DataStore per file name for the whole process, and DataStore
 * does not allow two active instances on the same file.
 */
val Context.pfDataStore: DataStore<Preferences> by preferencesDataStore(name = "pf_frontkiosk")

object SPTools {

    val KEY_APK_PATH = stringPreferencesKey("key_apk_path")
    val KEY_LOCAL = stringPreferencesKey("key_local") // 获取当前app使用的语言
    val KEY_SERVER_IP = stringPreferencesKey("key_server_ip") // 服务器ip
    val KEY_SHOP_INFO = stringPreferencesKey("key_shop_info") // 商户信息
    val KEY_PAY_DEVICE = stringPreferencesKey("KEY_PAY_DEVICE") // 支付设备
    val KEY_PAY_DEVICE_LIST = stringPreferencesKey("key_pay_device_list") // 支付设备列表
    val KEY_BATCH_TIME = longPreferencesKey("key_batch_time") // 批量下单定时时间
    val KEY_ORDER_SERIAL = intPreferencesKey("key_order_serial") // 订单序列号
    val KEY_TODAY_TIME = longPreferencesKey("key_today_time") // 记录今天时间戳
    val KEY_CURRENT_DAY = stringPreferencesKey("key_current_day") // 记录当天日期
    val KEY_DAY_NUM = intPreferencesKey("key_day_num") // 一天中的序号
    val KEY_SETTING = stringPreferencesKey("key_setting") // 记录设置信息
    val KEY_BIND_TABLE = stringPreferencesKey("key_bind_table") // 绑定的餐台信息
    val KEY_BIND_USER = stringPreferencesKey("key_bind_user") // 绑定的用户信息
    val KEY_HIDE_MENU = stringPreferencesKey("key_hide_menu") // 隐藏的菜单列表
    val KEY_PRINT_DEVICE = stringPreferencesKey("key_print_device") // 打印设备信息

    // edit applies the block as a single transaction and returns only after the change is
    // persisted, so the value is stored by the time saveData returns.
    private fun saveData(context: Context, block: (MutablePreferences) -> Unit) {
        runBlocking {
            context.pfDataStore.edit {
                block(it)
            }
        }
    }

    // Reads the latest snapshot once through first(). The result is null when the key was never
    // written or has been removed.
    private fun <T> getData(context: Context, key: Preferences.Key<T>): T? {
        return runBlocking {
            context.pfDataStore.data.first()[key]
        }
    }

    // A null object removes the key, so getters report it as absent. If serialization yields null,
    // an empty string is stored, which the getters that check TextUtils.isEmpty also treat as
    // absent.
    private fun saveObjAsJson(context: Context, obj: Any?, key: Preferences.Key<String>) {
        saveData(context) {
            if (obj == null){
                it.remove(key)
            }else{
                it[key] = GsonUtil.jsonToString(obj)?:""
            }

        }
    }

    @JvmStatic
    fun saveApkPath(context: Context, path: String) {
        saveData(context) {
            it[KEY_APK_PATH] = path
        }
    }

    @JvmStatic
    fun getApkPath(context: Context): String {
        return getData(context, KEY_APK_PATH) ?:""
    }

    @JvmStatic
    fun saveCurrentDay(context: Context, currentDay: String) {
        saveData(context) {
            it[KEY_CURRENT_DAY] = currentDay
        }
    }

    @JvmStatic
    fun getCurrentDay(context: Context): String {
        return getData(context, KEY_CURRENT_DAY) ?: ""
    }

    @JvmStatic
    fun saveDayNum(context: Context, num: Int) {
        saveData(context) {
            it[KEY_DAY_NUM] = num
        }
    }

    @JvmStatic
    fun getDayNum(context: Context, num: Int): Int {
        // The fallback comes from the caller, so getDayNum(ctx, 0) returns 0 until a day number is
        // saved.
        return getData(context, KEY_DAY_NUM) ?: num
    }

    @JvmStatic
    fun saveLocal(context: Context, locale: Locale) {
        LocalLog.d("SPTools", "saveLocal: $locale")
        saveData(context) {
            // Only the language is kept and the country is dropped, so Locale("es","ES") is saved
            // as "es" and read back as Locale("es").
            it[KEY_LOCAL] = locale.language
        }
    }

    @JvmStatic
    fun getLocal(context: Context): Locale {
        // With nothing saved, the app locale defaults to English ("en").
        val data = getData(context, KEY_LOCAL) ?: Locale.ENGLISH.language
        val locale = Locale(data)
        LocalLog.d("SPTools", "getLocal: $locale")
        return locale
    }

    @JvmStatic
    fun saveServerIp(context: Context, ip: String) {
        // Same blocking edit as saveData, written inline.
        runBlocking {
            context.pfDataStore.edit {
                it[KEY_SERVER_IP] = ip
            }
        }

    }

    @JvmStatic
    fun getServerIp(context: Context): String {
        return getData(context, KEY_SERVER_IP) ?: ""
    }

    @JvmStatic
    fun saveShopInfo(context: Context, info: MerchantInfoBean?) {
        saveObjAsJson(context, info, KEY_SHOP_INFO)
    }

    @JvmStatic
    fun getShopInfo(context: Context): MerchantInfoBean? {
        val data = getData(context, KEY_SHOP_INFO)
        // isEmpty covers both a missing key (null) and an empty string stored by saveObjAsJson.
        if (TextUtils.isEmpty(data)) {
            return null
        }
        // The anonymous TypeToken subclass keeps the full type for Gson, which matters for the
        // generic List types below.
        val type: Type = object : TypeToken<MerchantInfoBean>() {}.type
        return GsonUtil.fromJson<MerchantInfoBean>(data, type)
    }

    @JvmStatic
    fun getPayDevice(context: Context): List<PaymentDevice> {
        // A missing key or unparsable JSON both give an empty list, so callers never receive null.
        val data = getData(context, KEY_PAY_DEVICE_LIST)?: return emptyList()
        val type: Type = object : TypeToken<List<PaymentDevice>>() {}.type
        return GsonUtil.fromJson<List<PaymentDevice>>(data, type)?: emptyList()

    }

    @JvmStatic
    fun savePayDevice(context: Context, deviceList: List<PaymentDevice>) {
        saveData(context) {
            val json = GsonUtil.jsonToString(deviceList)
            // A null JSON string clears the saved list instead of writing an empty value.
            if (json == null){
                it.remove(KEY_PAY_DEVICE_LIST)
            }else{
                it[KEY_PAY_DEVICE_LIST] = json
            }

        }

    }

    /**
     * 获取批量下单的时间
     */
    @JvmStatic
    fun getBatchTime(context: Context): Long {
        // -1 means no batch time has been saved.
        return getData(context, KEY_BATCH_TIME) ?: -1
    }

    @JvmStatic
    fun saveBatchTime(context: Context, ms: Long) {
        saveData(context) {
            it[KEY_BATCH_TIME] = ms
        }

    }

    @JvmStatic
    fun getOrderSerial(context: Context): Int {
        // Returns 1 when no serial has been saved, so numbering starts at 1.
        return getData(context, KEY_ORDER_SERIAL) ?: 1

    }

    @JvmStatic
    fun saveOrderSerial(context: Context, serialNum: Int) {
        saveData(context) {
            it[KEY_ORDER_SERIAL] = serialNum
        }
    }

    /**
     * 获取今天的时间戳
     */
    @JvmStatic
    fun getTodayTime(context: Context): Long {
        // -1 means no day timestamp has been recorded yet.
        return getData(context, KEY_TODAY_TIME) ?: -1
    }

    @JvmStatic
    fun saveTodayTime(context: Context, ms: Long) {
        saveData(context) {
            it[KEY_TODAY_TIME] = ms
        }
    }

    /**
     * 保存设置信息
     */
    @JvmStatic
    fun saveSetting(context: Context, settingStateVo: SettingStateVo) {
       saveObjAsJson(context, settingStateVo, KEY_SETTING)

    }

    /**
     * 获取设置信息
     */
    @JvmStatic
    fun getSetting(context: Context): SettingStateVo {
        val data = getData(context, KEY_SETTING)
        // A missing key gives a new SettingStateVo with its default values, and the same fallback
        // applies when parsing returns null.
        if (data == null){
            return SettingStateVo()
        }
        val type = object : TypeToken<SettingStateVo>() {}.type
        return GsonUtil.fromJson<SettingStateVo>(data, type) ?: SettingStateVo()
    }

    /**
     * 保存绑定的桌号
     */
    @JvmStatic
    fun saveBindTable(context: Context, table: DinnerTableEntity?) {
        saveObjAsJson(context, table, KEY_BIND_TABLE)
    }

    @JvmStatic
    fun getBindTable(context: Context): DinnerTableEntity? {
        // A missing key and an empty stored string both result in null.
        val data = getData(context, KEY_BIND_TABLE) ?: return null
        if (TextUtils.isEmpty(data)) {
            return null
        }
        val type = object : TypeToken<DinnerTableEntity>() {}.type
        return GsonUtil.fromJson<DinnerTableEntity>(data, type)
    }

    /**
     * 保存绑定的账号
     */
    @JvmStatic
    fun saveAccountInfo(context: Context, account: AccountEntity?) {
        saveObjAsJson(context, account, KEY_BIND_USER)
    }

    @JvmStatic
    fun getAccountInfo(context: Context): AccountEntity? {
        val data = getData(context, KEY_BIND_USER) ?: return null
        if (TextUtils.isEmpty(data)) {
            return null
        }
        val type = object : TypeToken<AccountEntity>() {}.type
        return GsonUtil.fromJson<AccountEntity>(data, type)
    }

    /**
     * 保存隐藏的菜单
     */
    @JvmStatic
    fun saveHideMenuList(context: Context, menuList: List<String>) {
        saveObjAsJson(context, menuList, KEY_HIDE_MENU)
    }

    @JvmStatic
    fun getHideMenuList(context: Context): List<String> {
        // Like getPayDevice, this returns an empty list rather than null when nothing is stored or
        // the JSON cannot be parsed.
        val data = getData(context, KEY_HIDE_MENU)?: return emptyList()
        if (TextUtils.isEmpty(data)) {
            return emptyList()
        }
        val type = object : TypeToken<List<String>>() {}.type
        return GsonUtil.fromJson<List<String>>(data, type)?: emptyList()
    }

    /**
     * 保存打印设备
     */
    @JvmStatic
    fun savePrintDevice(context: Context, deviceEntity: DeviceEntity?) {
        saveObjAsJson(context, deviceEntity, KEY_PRINT_DEVICE)
    }

    @JvmStatic
    fun getPrintDevice(context: Context): DeviceEntity? {
        // A missing key or empty string means no print device is bound, so null is returned.
        val data = getData(context, KEY_PRINT_DEVICE)?: return null
        if (TextUtils.isEmpty(data)) {
            return null
        }
        val type = object : TypeToken<DeviceEntity>() {}.type
        return GsonUtil.fromJson<DeviceEntity>(data, type)
    }
}
