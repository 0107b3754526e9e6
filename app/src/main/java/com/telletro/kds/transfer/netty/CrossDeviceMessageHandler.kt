/*
 * Turns untyped cross-device push payloads into typed beans and acts on them. Each handler
 * re-serializes the payload to JSON with GsonUtil and parses it into the expected bean, doing
 * nothing when parsing yields null. The pickup handlers also drop messages whose shopId differs
 * from the current merchant in shopInfoState. Call-screen settings are written straight into
 * AppPickupDataCache, while pickup status updates are emitted to its flow from a background scope.
 * checkParams and sendToServer report a missing or unparsable request back through
 * SendToContentServer on the crossDevice/response label.
 */
package com.telletro.kds.transfer.netty

import android.text.TextUtils
import com.evrivex.clientlib.NetCallback
import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.MerchantInfoBean
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.data.cache.AppPickupDataCache
import com.telletro.kds.data.entity.OrderPickupBean
import com.telletro.kds.data.entity.SettingsPickupCallScreen
import com.telletro.kds.transfer.exception.CustomException
import com.telletro.kds.transfer.http.response.CrossDeviceDataBean
import com.telletro.kds.transfer.http.response.CrossDeviceTypeEnum
import com.telletro.kds.transfer.http.response.RequestAdjustTip
import com.telletro.kds.util.DeviceUtils
import com.telletro.kds.util.log.LocalLog
import java.util.HashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object CrossDeviceMessageHandler {
    private const val TAG = "CDMessageHandler"

    /**
     * Created on first use; SupervisorJob stops one failed emission from cancelling the others,
     * and the handler logs anything uncaught instead of letting it crash the process.
     */
    private val scope by lazy {
        CoroutineScope(
            Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, ex ->
                LocalLog.e(TAG, "Unhandled exception: ${ex.message}\n${ex.stackTraceToString()}")
            }
        )
    }

    fun onMessageArrived(data: Any) {
        // The JSON round trip converts whatever object the transport delivered into the target
        // bean type through Gson field mapping.
        val json = GsonUtil.jsonToString(data)
        val typeToken = object : TypeToken<CrossDeviceDataBean>() {}.type
        val crossDeviceDataBean = GsonUtil.fromJson(json, typeToken) as CrossDeviceDataBean?
        crossDeviceDataBean?.let {
            LocalLog.d(TAG, "onMessageArrived: $it")
            when (it.type) {
                CrossDeviceTypeEnum.PAY_ADJUST.type -> { // 小费

                }

                CrossDeviceTypeEnum.PAY_BATCH.type -> { // 结单

                }

                CrossDeviceTypeEnum.PAY_VOID.type -> { // 反结账

                }

                CrossDeviceTypeEnum.CHECK_PAY_DEVICE.type -> { // 检查是否绑定了刷卡机

                }
            }
        }
    }

    fun onPickupMessageArrived(
        data: Any,
        shopInfoState: StateFlow<MerchantInfoBean>
    ) {
        val json = GsonUtil.jsonToString(data)
        val typeToken = object : TypeToken<SettingsPickupCallScreen>() {}.type
        val settingsPickupCallScreen = GsonUtil.fromJson(json, typeToken) as SettingsPickupCallScreen?
        settingsPickupCallScreen?.let {
            // Because let is inline, this return leaves the whole function, so settings for
            // another shop are discarded without being logged.
            if (it.shopId != shopInfoState.value.shopId) return
            LocalLog.d(TAG, "onMessageArrived:叫号屏配置 $it")

            // Overwrites the previous settings, so the last matching message wins.
            AppPickupDataCache.settingsPickupCallScreen = it
        }
    }

    fun onCallNumberUpdateStatus(
        data: Any,
        shopInfoState: StateFlow<MerchantInfoBean>
    ) {
        val json = GsonUtil.jsonToString(data)
        val typeToken = object :
            TypeToken<OrderPickupBean>() {}.type
        val callNumberUpdateStatus =
            GsonUtil.fromJson(json, typeToken) as OrderPickupBean?
        callNumberUpdateStatus?.let {
            if (it.shopId != shopInfoState.value.shopId) return
            LocalLog.d(TAG, "onMessageArrived:叫号更新状态 ${it.orderId} ${it.orderNo} ${it.pickupStatus} ${it.pickupUpdateTime}")

            // emit suspends, so it runs in the IO scope and the caller returns immediately; each
            // update gets its own coroutine, so two updates arriving close together are not
            // guaranteed to be emitted in arrival order.
            scope.launch {
                AppPickupDataCache.callNumberUpdateStatusAutoTaken.emit(it)
            }
        }
    }

    /**
     * Parses requestContent into RequestAdjustTip and passes it to successAction; when the content
     * is empty or parses to null, it instead sends the bean back with a code 0 response carrying
     * an explanatory msg. Since the function is inline, the return inside let exits checkParams
     * itself.
     */
    private inline fun checkParams(
        tag: String,
        data: CrossDeviceDataBean,
        successAction: (RequestAdjustTip) -> Unit
    ) {
        val res = ResponseProtocol<Any>()
        val requestContent = data.requestContent
        // TextUtils.isEmpty counts both null and the empty string as missing.
        if (TextUtils.isEmpty(requestContent)) {
            LocalLog.d(TAG, "$tag: requestContent is null")
            res.apply {
                code = 0
                msg = "$tag: requestContent is null"
            }
            // The response travels inside the incoming bean, which sendToServer serializes whole
            // as the data parameter.
            data.executeResponse = res
            sendToServer<Any>(data)
            return
        }
        val request = GsonUtil.fromJson(requestContent, RequestAdjustTip::class.java) as RequestAdjustTip?
        request?.let {
            successAction(it)
            return
        }
        LocalLog.d(TAG, "$tag: request is null")
        res.apply {
            code = 0
            msg = "$tag: request is null"
        }
        data.executeResponse = res
        sendToServer<Any>(data)
    }

    /**
     * Posts the bean as JSON together with the device serial as msn. A non-success protocol reply
     * becomes a CustomException with code 0 and the server's msg. onFail passes on the throwable,
     * or a RuntimeException naming the bean type when it is null. Both callbacks are optional and
     * skipped when absent.
     */
    private fun <T> sendToServer(
        bean: CrossDeviceDataBean,
        onError: ((Throwable) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null
    ) {
        val hashMap = HashMap<String, String>()
        hashMap["app_id"] = "YOUR_APP_ID"
        hashMap["msn"] = DeviceUtils.getSN()
        hashMap["keep_time"] = "1"
        // A null serialization result is sent as an empty data value rather than failing.
        hashMap["data"] = GsonUtil.jsonToString(bean) ?: ""

        SendToContentServer.sendData(
            "crossDevice/response",
            hashMap,
            object : NetCallback<ResponseProtocol<T>> {
                override fun onComplete() {}

                override fun onResult(data: ResponseProtocol<T>) {
                    if (data.isSuccess) {
                        onSuccess?.invoke(data.data)
                    } else {
                        onError?.invoke(CustomException(0, data.msg))
                    }
                }

                override fun onFail(e: Throwable?) {
                    if (e != null) {
                        onError?.invoke(e)
                    } else {
                        onError?.invoke(RuntimeException("send ${bean.type} error"))
                    }
                }
            })
    }
}
