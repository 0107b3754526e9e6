/*
 * Declares four Retrofit endpoints. Two are POSTs that send a request object as the body, and two
 * are GETs that pass one string as a query parameter, each wrapping its result in BaseResponse.
 */
package com.telletro.kds.control.api

import com.telletro.kds.data.entity.HostDeviceVo
import com.telletro.kds.transfer.http.BaseResponse
import com.telletro.kds.transfer.http.request.ReqUpgradeDetail
import com.telletro.kds.transfer.http.request.ReqUploadDevicesAppVersionInfo
import com.telletro.kds.transfer.http.response.UpgradeDetailBean
import kotlinx.coroutines.flow.Flow
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Cloud api on BuildConfig.API_HOST. Each call is made when its flow is collected.
 */
interface ApiService {

    @POST("app/upgrade/detail")
    fun getUpgradeDetail(@Body req: ReqUpgradeDetail): Flow<BaseResponse<UpgradeDetailBean>>

    /**
     * Retrofit URL-encodes the text into the query string, and the payload comes back as a String.
     */
    @GET("voice/generate")
    fun generateVoiceCall(@Query("text") text: String): Flow<BaseResponse<String>>

    @POST("device/app/version/upload")
    fun uploadDeviceAppVersion(@Body req: ReqUploadDevicesAppVersionInfo): Flow<BaseResponse<Any>>

    @GET("device/host")
    fun getHostDevice(@Query("shopId") shopId: String): Flow<BaseResponse<HostDeviceVo>>
}
