/*
 * Sends a request through SendToContentServer and suspends the calling coroutine until its
 * callback answers. A copy of the caller's parameters gets fixed app_id, msn and keep_time
 * entries, and the callback outcome becomes either the returned value or a thrown exception.
 */
package com.telletro.kds.transfer.netty

import com.evrivex.clientlib.NetCallback
import com.evrivex.clientlib.ResponseProtocol
import com.telletro.kds.transfer.exception.CustomException
import com.telletro.kds.util.DeviceUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object TransferHelper {

    suspend inline fun <reified T> sendData(
        path: String,
        params: Map<String, String> = hashMapOf()
    ): T {
        // Work on a copy so the caller's map is left untouched
        val map = HashMap<String, String>()
        map.putAll(params)
        // Set after putAll, so these keys replace any same-named entries the caller passed.
        map["app_id"] = "YOUR_APP_ID"
        map["msn"] = DeviceUtils.getSN()
        map["keep_time"] = "1"
        // The coroutine stays suspended until onResult or onFail resumes it; onComplete never
        // does.
        return suspendCoroutine {
            SendToContentServer.sendData(path, map, object : NetCallback<ResponseProtocol<*>> {

                override fun onResult(data: ResponseProtocol<*>) {
                    if (data.isSuccess) {
                        it.resume(data.data as T)
                    } else {
                        it.resumeWithException(CustomException(msg = data.msg))
                    }
                }

                override fun onFail(e: Throwable?) {
                    if (e != null) {
                        it.resumeWithException(e)
                    } else {
                        // A null throwable still fails the call, with the path in the message.
                        it.resumeWithException(RuntimeException("send $path error"))
                    }
                }

                override fun onComplete() {

                }

            })
        }
    }
}
