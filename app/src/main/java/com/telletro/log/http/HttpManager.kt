/*
 * Builds one shared base OkHttpClient and hands out Retrofit instances on top of it. init must run
 * before newRetrofit or changeOkHttpClient, because baseOkHttpClient is lateinit and reading it
 * earlier throws. Either init overload replaces the base client, and changeOkHttpClient rebuilds
 * it in place. Each newRetrofit call derives a fresh client from the current base, adding a
 * language header, body logging and longer timeouts. It uses Flow call adapters and Gson
 * conversion.
 */
package com.telletro.log.http

import android.content.Context
import android.util.Log
import com.coder.vincent.sharp_retrofit.call_adapter.flow.FlowCallAdapterFactory
import com.telletro.log.http.core.HttpsFactory
import com.lu.http.interceptor.DefaultInterceptorFactory
import com.lu.http.interceptor.IInterceptorFactory
import com.telletro.log.util.DeviceUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {

    private lateinit var baseOkHttpClient: OkHttpClient

    private const val TIME_OUT = 10

    @JvmStatic
    fun init(context: Context, factory: IInterceptorFactory = DefaultInterceptorFactory()) {
        // Adds the app version and device SN headers on every request. The values are read at
        // request time, not once at init.
        val headerInceptor = Interceptor {
            val builder = it.request().newBuilder().addHeader("userAgent","com.evrivex")
            val versionName = DeviceUtils.getAppVersionName(context)
            builder.addHeader("pos-version",versionName)
            val sn = DeviceUtils.getSN(context)
            builder.addHeader("pos-sn",sn)
            it.proceed(builder.build())
        }
        val httpsFactory = HttpsFactory()
        baseOkHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .sslSocketFactory(httpsFactory.sslSocketFactory, httpsFactory.x509TrustManager)
            .apply {
                // Factory interceptors are added before the header interceptor, so they see the
                // request before pos-version and pos-sn are attached.
                interceptors().addAll(factory.getInterceptors())
                networkInterceptors().addAll(factory.getNetworkInterceptors())
                addInterceptor(headerInceptor)
            }.build()
    }

    // Built anew on each access so changes made by changeOkHttpClient apply
    private val okHttpClient: OkHttpClient
        get() = baseOkHttpClient.newBuilder()
            .addInterceptor(headerInterceptor())
            .addInterceptor(loggingInterceptor())
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .build()

    /**
     * Takes the given client as the base as-is, so none of the default headers, timeouts or SSL
     * settings are applied.
     */
    @JvmStatic
    fun init(client: OkHttpClient) {
        this.baseOkHttpClient = client
    }

    @JvmStatic
    fun changeOkHttpClient(block: (OkHttpClient.Builder) -> Unit) {
        // newBuilder copies the current settings, so block only changes what it touches. Only
        // Retrofit instances created after this call see the change.
        baseOkHttpClient = baseOkHttpClient.newBuilder().apply { block(this) }.build()
    }

    @JvmStatic
    fun newRetrofit(baseUrl: String): Retrofit {
        // Gets a newly derived client on every call. Previously created Retrofit instances keep
        // the client they were built with.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(FlowCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit
    }

    private fun headerInterceptor(): Interceptor {
        return Interceptor {
            val request = it.request()
            val builder = request.newBuilder()
            if (false) {
                builder.addHeader("lang", "zh-hans")
            } else {
                builder.addHeader("lang", "en")
            }
            return@Interceptor it.proceed(builder.build())
        }
    }

    /**
     * Logs full request and response bodies under the tag OK-HTTP at debug level.
     */
    private fun loggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor {
            Log.d("OK-HTTP", it)
        }.setLevel(HttpLoggingInterceptor.Level.BODY)
    }
}
