/*
 * Judges whether the system has enough free memory, relative to its low-memory threshold, to do
 * optional work.
 */
package com.telletro.log.util

import android.app.ActivityManager
import android.content.Context

object DeviceCheckUtils {

    /**
     * 检测当前系统内存是否空闲
     */
    fun isSystemMemoryIdle(context: Context?): Boolean {
        return try {
            val am: ActivityManager? = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            am?.getMemoryInfo(memoryInfo)
            // Free memory must exceed twice the threshold. With 800 MB free and a 300 MB
            // threshold, 800 > 600 gives true. A null context leaves MemoryInfo at its defaults
            // and yields false. Any exception yields true.
            memoryInfo.availMem > 2 * memoryInfo.threshold
        } catch (e: Exception) {
            true
        }
    }
}
