/*
 * Serializes log records to JSON with a Gson that writes LogScene values through LogSceneAdapter.
 * SimpleLog supplies a scene, optional content and params, and a time taken when it is
 * constructed.
 */
package com.telletro.kds.util.log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

abstract class UploadLogEntity private constructor() {

    /**
     * Transient, so Gson skips this field and the base logScene. SimpleLog's own logScene is not
     * transient, so it is written.
     */
    @Transient
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(LogScene::class.java, LogSceneAdapter())
        .create()

    @Transient
    private val logScene: LogScene = LogScene.UNKNOWN

    open fun getLogScene(): LogScene = logScene

    fun toJson(): String {
        val json = gson.toJson(this)
        return json
    }

    open class SimpleLog(
        private val logScene: LogScene,
        val content: String? = null,
        val params: Map<String, Any?>? = null
    ) : UploadLogEntity() {
        override fun getLogScene(): LogScene = logScene
        val time: String = LogUtils.getCurTimeStr()
    }
}
