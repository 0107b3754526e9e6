/*
 * Lazily resolves the process Application through reflection on the framework's ActivityThread and
 * caches it for later calls.
 */
package com.telletro.kds.util

import android.app.Application

object AppGlobals {
    private lateinit var application: Application

    // 通过反射 ActivityThread.currentApplication() 获取当前 Application
    @JvmStatic
    fun get(): Application {
        try {
            // Only the first successful call reflects; later calls return the cached value.
            if (!::application.isInitialized) {
                val atClass = Class.forName("android.app.ActivityThread")
                application = atClass.getMethod("currentApplication").invoke(null) as Application
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return application
    }
}
