/*
 * Converts between JSON and objects through one shared Gson instance, turning any parse or
 * serialization failure into a null result plus a warning log, so callers only need to check for
 * null; the extension helpers delegate to the same static methods.
 */
package com.evrivex.clientlib.util

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

object GsonUtil {
    /**
     * Lazy, so the simple class name is read once, on the first logged warning.
     */
    private val TAG by lazy { javaClass.simpleName }
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(jsonStr: String?, type: Type): T? {
        try {
            return gson.fromJson<T>(jsonStr, type)
        } catch (t: Throwable) {
            Log.w(TAG, "fromJson error: ${t.stackTraceToString()}")
            return null
        }
    }
    @JvmStatic
    fun <T> fromJson(jsonObject: JsonElement, type: Type): T? {
        try {
            return gson.fromJson<T>(jsonObject, type)
        } catch (t: Throwable) {
            Log.w(TAG, "fromJson error: ${t.stackTraceToString()}")
            return null
        }
    }
    @JvmStatic
    fun jsonToString(obj: Any?): String? {
        // Null input returns null without touching Gson, which lets the toJson extension accept a
        // null receiver.
        obj ?: return null
        try {
            return gson.toJson(obj)
        } catch (t: Throwable) {
            Log.w(TAG, "jsonToString error: ${t.stackTraceToString()}")
            return null
        }
    }

    /**
     * 将[this]转换为json字符串 , this为null时返回null
     * @param T [this]的类型
     */
    fun <T> T.toJson() = jsonToString(this)

    /**
     * 将[this]转换为T类型, this为null时返回null
     * @param T 目标类型
     */
    fun <T> String?.toObj(type: Type) = fromJson<T>(this, type)
}
