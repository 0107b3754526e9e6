/*
 * Sets up process-wide services once at startup. It stores itself in a static reference, runs the
 * kit post-init hook and installs the default EventBus with a generated index. It then configures
 * logging, deletes a previously downloaded APK, and initializes the singleton factory, HTTP layer
 * and WebView cache.
 */
package com.telletro.kds.app

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import com.telletro.kds.MainService
import com.telletro.kds.control.viewmodel.factory.SingletonFactory
import com.telletro.kds.data.cache.SPTools
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.retrofit.HttpManager
import com.telletro.kds.ui.base.webview.WebViewCacheHolder
import com.telletro.kds.util.log.LocalLog
import java.io.File
import org.greenrobot.eventbus.EventBus

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned first so later initializers reading MyApplication.context find it set; reading
        // it earlier throws UninitializedPropertyAccessException.
        context = this
        kit().postInitApplication(this)
        EventBus.builder()
            .addIndex(MyEventBusIndex())
            .installDefaultEventBus()
        // Logging is configured before initCache so a failed deletion goes through the configured
        // logger.
        initLog()
        initCache()
        SingletonFactory.init(this)
        HttpManager.init(this) // 注入retrofit
        WebViewCacheHolder.initWebView(this)
    }

    private fun initCache() {
        val apkPath = SPTools.getApkPath(context)
        // An empty or null saved path skips cleanup; clearing the path afterwards stops the
        // deletion from repeating on the next launch.
        if(!TextUtils.isEmpty(apkPath)){
            // 删除之前下载的apk
            try {
                File(apkPath).delete()
                SPTools.saveApkPath(context,"")
            }catch (e:Exception){
                LocalLog.e(TAG,"delete apk error",e)
            }

        }


    }

    private fun initLog() {
        LocalLog.configure(this) {
            prefix = "FP" // 自定义日志文件前缀
        }
        LocalLog.i("MyApplication", "onCreate: 2026050718-/")
    }

    private fun startMainService() {
        startForegroundService(Intent(this, MainService::class.java))
    }

    companion object {
        private const val TAG = "MyApplication"
        lateinit var context: MyApplication
    }
}
