package com.telletro.log.http

import kotlinx.coroutines.flow.Flow
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The log server's upload endpoint. The body is the JSON array of the stored LogEntity rows.
 */
interface HttpApi {

    @POST(UPLOAD_PATH)
    fun uploadLog(@Body body: RequestBody): Flow<LogResponse?>

    @POST(UPLOAD_PATH)
    suspend fun uploadLogs(@Body body: RequestBody): LogResponse

    companion object {
        const val UPLOAD_PATH = "log/upload"
    }
}
