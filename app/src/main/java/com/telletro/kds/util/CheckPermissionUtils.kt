package com.telletro.kds.util

import android.app.Activity
import android.content.pm.PackageManager
import kotlin.jvm.JvmStatic

object CheckPermissionUtils {

    /**
     * The permissions the manifest requests that are not granted yet; empty when all are.
     */
    @JvmStatic
    fun checkPermission(activity: Activity): Array<String> {
        val requested = activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: return emptyArray()
        return requested.filter {
            activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
    }
}
