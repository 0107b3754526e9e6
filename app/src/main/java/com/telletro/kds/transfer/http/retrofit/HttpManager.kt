/*
 * Builds the shared OkHttp client and the Retrofit instances derived from it. Either init overload
 * stores a base client: one is built from an interceptor factory with 10-second connect and read
 * timeouts, and the other is handed in directly. changeOkHttpClient swaps the base for a
 * reconfigured copy. newRetrofit needs one of the init calls to have run first, because it derives
 * a fresh client from the base, adds a language header and body logging, and wires Flow call
 * adaptation and Gson conversion.
 */
package com.telletro.kds.transfer.http.retrofit

import android.content.Context
import com.coder.vincent.sharp_retrofit.call_adapter.flow.FlowCallAdapterFactory
import com.lu.http.interceptor.DefaultInterceptorFactory
import com.lu.http.interceptor.IInterceptorFactory
import com.telletro.kds.control.viewmodel.factory.SingletonFactory

import com.telletro.kds.ui.state.LocaleInfo
import com.telletro.kds.util.log.LocalLog
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {

    /**
     * Seconds, applied to both the connect and the read timeout.
     */
    private const val TIME_OUT = 10

    /**
     * Set only by an init overload or changeOkHttpClient; reading it before any init runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseOkHttpClient: OkHttpClient

    @JvmStatic
    fun init(context: Context, factory: IInterceptorFactory = DefaultInterceptorFactory()) {
        baseOkHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .apply {
                // Application interceptors run once per call; the network interceptors on the next
                // line run for each network request, including redirects.
                interceptors().addAll(factory.interceptors)
                networkInterceptors().addAll(factory.networkInterceptors)
            }.build()
    }

    /**
     * Load Http configuration
     */
    private fun getOkHttpClient(): OkHttpClient {
        // newBuilder reuses the base client's settings, pools and interceptors without mutating
        // it, so the header and logging interceptors are appended after the factory's ones for
        // this Retrofit only.
        val builder = baseOkHttpClient.newBuilder()
            .addInterceptor(headerInterceptor())
            .addInterceptor(loggingInterceptor())
        return builder.build()
    }

    @JvmStatic
    fun init(client: OkHttpClient) {
        baseOkHttpClient = client
    }

    @JvmStatic
    fun changeOkHttpClient(block: OkHttpClient.Builder.() -> Unit) {
        val builder = baseOkHttpClient.newBuilder()
        builder.block()
        // Only Retrofit instances created after this call see the new client; existing ones keep
        // the client they were built with.
        baseOkHttpClient = builder.build()
    }

    /**
     * Generate and configure Retrofit
     *
     * @param baseUrl base url
     * @return Retrofit instance
     */
    @JvmStatic
    fun newRetrofit(baseUrl: String): Retrofit {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(getOkHttpClient())
            .addCallAdapterFactory(FlowCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit
    }

    /**
     * Add header info into interceptor
     */
    private fun headerInterceptor(): Interceptor {
        // The locale is read once, when the interceptor is created, so a Retrofit built before a
        // locale change keeps sending the old lang value.
        val isChina = SingletonFactory.settingModel.appLocale.value == LocaleInfo.CHINA
        return Interceptor { chain ->
            val originalRequest = chain.request()
            val request = originalRequest.newBuilder().apply {
                if (isChina) {
                    addHeader("lang", "zh-hans")
                } else {
                    addHeader("lang", "en")
                }
            }.build()
            chain.proceed(request)
        }
    }

    /**
     * Add log info into interceptor
     */
    private fun loggingInterceptor(): HttpLoggingInterceptor {
        // BODY level writes full request and response headers and bodies to LocalLog under the
        // OK-HTTP tag.
        return HttpLoggingInterceptor { message -> LocalLog.d("OK-HTTP", message) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }
}
