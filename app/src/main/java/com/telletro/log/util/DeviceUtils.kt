package com.telletro.log.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.TimeZone

/**
 * Device facts stamped on every log record and request.
 */
object DeviceUtils {

    /**
     * The device's ANDROID_ID, or "" without a context or when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getSN(context: Context?): String {
        context ?: return ""
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The app's versionName, or "" without a context or when the package cannot be read.
     */
    @JvmStatic
    fun getAppVersionName(context: Context?): String {
        context ?: return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Offset of the default time zone from UTC now, in hours, e.g. 8.0 or 5.5.
     */
    @JvmStatic
    fun getDeviceTimeZoneOffset(): Float {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f
    }
}
