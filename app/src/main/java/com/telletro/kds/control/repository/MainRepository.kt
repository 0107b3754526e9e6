/*
 * Singleton implementation of IMainRepository. The three HTTP methods return the HttpHelper
 * apiService flows unchanged, so their errors and threading follow that service. getAllPrintDevice
 * instead bridges the callback-based SendToContentServer into a flow that runs on Dispatchers.IO.
 * It suspends until a callback resumes it, keeps only printers of type 1 and drops devices left
 * with none. Failures are logged and reach collectors as an empty list rather than as an error.
 */
package com.telletro.kds.control.repository

import com.evrivex.clientlib.NetCallback
import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.DeviceEntity
import com.evrivex.clientlib.util.GsonUtil
import com.telletro.kds.control.api.HttpHelper
import com.telletro.kds.transfer.exception.CustomException
import com.telletro.kds.transfer.http.BaseResponse
import com.telletro.kds.transfer.http.request.ReqUpgradeDetail
import com.telletro.kds.transfer.http.request.ReqUploadDevicesAppVersionInfo
import com.telletro.kds.transfer.http.response.UpgradeDetailBean
import com.telletro.kds.transfer.netty.SendToContentServer
import com.telletro.kds.util.DeviceUtils
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

private const val TAG = "MainRepository"

object MainRepository:IMainRepository {

    override fun initData() {
    }

    override fun getUpgradeDetail(): Flow<BaseResponse<UpgradeDetailBean>> {
        return HttpHelper.apiService.getUpgradeDetail(ReqUpgradeDetail())
    }

    override fun generateVoiceCall(text: String): Flow<BaseResponse<String>> {
        return HttpHelper.apiService.generateVoiceCall(text)
    }

    override fun uploadDeviceAppVersion(reqInfo: ReqUploadDevicesAppVersionInfo): Flow<BaseResponse<Any>> {
        return HttpHelper.apiService.uploadDeviceAppVersion(reqInfo)
    }

    override fun getAllPrintDevice(): Flow<List<DeviceEntity>> {
        return flow {
            val params = mutableMapOf<String, String>()
            // key_list is the JSON of the list [1]. If serialization returns null, an empty string
            // is sent instead.
            params["key_list"] = GsonUtil.jsonToString(mutableListOf(1)) ?: ""
            try {
                val path = "shop/get/deviceList"
                // suspendCoroutine holds the flow until a callback resumes it. A continuation may
                // be resumed only once, so onComplete leaves it untouched.
                val deviceList = suspendCoroutine<List<DeviceEntity>> { continuation ->
                    val map = HashMap<String, String>()
                    // The request starts from params, then adds the fixed app, device-serial and
                    // keep_time fields.
                    map.putAll(params)
                    map["app_id"] = "YOUR_APP_ID"
                    map["msn"] = DeviceUtils.getSN()
                    map["keep_time"] = "1"
                    SendToContentServer.sendData(path, map, object : NetCallback<ResponseProtocol<List<DeviceEntity>>> {
                        override fun onResult(data: ResponseProtocol<List<DeviceEntity>>) {
                            // A non-success response becomes a CustomException carrying the server
                            // message, and the catch below turns that into an empty list.
                            if (data.isSuccess) {
                                continuation.resume(data.data)
                            } else {
                                continuation.resumeWithException(CustomException(msg = data.msg))
                            }
                        }

                        override fun onFail(e: Throwable?) {
                            // A null throwable is replaced, so the coroutine still resumes with an
                            // error that names the path.
                            continuation.resumeWithException(e ?: RuntimeException("send $path error"))
                        }

                        override fun onComplete() {
                        }
                    })
                }
                // Each device's printer list is reassigned to hold only type 1 entries. For
                // example, a device with printers of types 1, 2 and 1 keeps two.
                deviceList.forEach { entity ->
                    entity.printerEntityList = entity.printerEntityList.filter { printerEntity -> printerEntity.type == 1 }
                }
                // Devices whose filtered list is empty are dropped, so a device with only type 2
                // printers is not emitted.
                emit(deviceList.filter { deviceEntity -> deviceEntity.printerEntityList.isNotEmpty() })
            } catch (e: Exception) {
                LocalLog.e(TAG, "getAllPrintDevice: ", e)
                // Callback errors and server rejections both end here, so the flow still completes
                // with one emission.
                emit(emptyList())
            }
        }.flowOn(Dispatchers.IO)
    }
}
