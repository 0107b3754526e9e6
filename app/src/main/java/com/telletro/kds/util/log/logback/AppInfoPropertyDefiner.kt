/*
 * Builds a one-line bracketed summary of the app and device that logback uses as a property value.
 * The summary holds the package name, then brand, model and OS release, then width * height -
 * densityDpi/scaledDensity, then app label, version code/name and process id. An example is "[pkg
 * BRAND MODEL 11 [1920 * 1080 - 160/1.0] Label 12/1.2 Process:1234]". The value is rebuilt from
 * MyApplication.context on each call.
 */
package com.telletro.kds.util.log.logback

import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.util.Log
import ch.qos.logback.core.PropertyDefinerBase
import com.telletro.kds.app.MyApplication

/**
 * 打印应用启动信息
 */

class AppInfoPropertyDefiner : PropertyDefinerBase() {

    override fun getPropertyValue(): String {
        val application = MyApplication.context
        val builder = StringBuilder("[")
        // package name
        builder.append(application.packageName)
        // device brand - model - system version
        builder.append(" ").append(Build.BRAND).append(" ").append(Build.MODEL).append(" ")
            .append(Build.VERSION.RELEASE)
        // device resolution
        builder.append(" [")
            .append(application.resources.displayMetrics.widthPixels)
            .append(" * ")
            .append(application.resources.displayMetrics.heightPixels)
            .append(" - ")
            .append(application.resources.displayMetrics.densityDpi)
            .append("/")
            .append(application.resources.displayMetrics.scaledDensity)
            .append("]")
        // app version and process id
        val packageManager: PackageManager = application.packageManager
        // If the package lookup throws NameNotFoundException, the label and version segment is
        // left out. The process id and the closing bracket are still appended, so the brackets
        // stay paired.
        try {
            val packageInfo =
                packageManager.getPackageInfo(application.packageName, 0)
            // The label is resolved by its resource id. versionCode is the plain int form, and
            // versionName follows it after a slash.
            builder.append(" ")
                .append(application.resources.getString(packageInfo.applicationInfo!!.labelRes)).append(
                " "
            )
                .append(packageInfo.versionCode)
                .append("/").append(packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        builder.append(" Process:").append(Process.myPid()).append("]")
        // Also writes the value to logcat, separate from logback's own output.
        Log.d("AppInfoProperty", "getPropertyValue: $builder")
        return builder.toString()
    }

}
