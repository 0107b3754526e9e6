/*
 * Sends log entries to the LogReport uploader, each with a Chinese and English title and a module.
 * uploadLog takes a structured entry, gets its level from the scene's needLogLevel and its title
 * and module from a scene table, then sends toJson output at warn, error or info. The other
 * methods take raw text and send it straight to a fixed module, PRINT or CONNECT, at a fixed
 * level. They drop null or empty text first. Nothing is stored between calls, and LocalLog's crash
 * handler reaches this class through uploadLog with a CRASH scene.
 */
package com.telletro.kds.util.log

import android.text.TextUtils
import android.util.Log
import com.telletro.log.LogReport
import com.telletro.log.data.LogModuleEnum

object LogReportManger {


    @JvmStatic
    fun uploadLog(baseLog: UploadLogEntity) {
        // Level comes from the scene; only CRASH yields ERROR, so every other scene is uploaded at
        // info level.
        val logLevel  = getLogLevel(baseLog.getLogScene())
        // The same scene picks both the severity and the destination; a CONNECT entry, for
        // example, gets the CONNECT module and its getKdsDescriptionZh/En titles.
        val logTheme =getLogTheme(baseLog.getLogScene())

        // Only WARN and ERROR have their own calls; DEBUG, VERBOSE and INFO all go to info.
        when (logLevel) {
            // toJson is called inside the chosen branch only, so each entry is serialized once per
            // upload.
            Log.WARN -> LogReport.w(logTheme.titleZh, logTheme.titleEn, baseLog.toJson(),logTheme.module)
            Log.ERROR -> LogReport.e(logTheme.titleZh, logTheme.titleEn, baseLog.toJson(),logTheme.module)
            else -> LogReport.i(logTheme.titleZh, logTheme.titleEn, baseLog.toJson(),logTheme.module)
        }

    }


    /**
     * To change which scenes upload as WARN or ERROR, change LogScene.needLogLevel; this wrapper
     * adds no rule of its own.
     */
    private fun getLogLevel(logScene: LogScene): Int {
        return logScene.needLogLevel()
    }

    /**
     * UNKNOWN and RUNTIME share the OTHER theme, and SETTING maps to the SETTER module.
     */
    private fun getLogTheme(logScene: LogScene): LogTheme {
        // Any LogScene value not named in the branches below falls to the else branch and is filed
        // under OTHER rather than being rejected.
        val logThemePair = when (logScene) {
            LogScene.UNKNOWN -> LogTheme(
                LogModuleEnum.OTHER.getKdsDescriptionZh(),
                LogModuleEnum.OTHER.getKdsDescriptionEn(),
                LogModuleEnum.OTHER
            )
            LogScene.RUNTIME -> LogTheme(
                LogModuleEnum.OTHER.getKdsDescriptionZh(),
                LogModuleEnum.OTHER.getKdsDescriptionEn(),
                LogModuleEnum.OTHER
            )
            LogScene.CRASH -> LogTheme(
                LogModuleEnum.CRASH.getKdsDescriptionZh(),
                LogModuleEnum.CRASH.getKdsDescriptionEn(),
                LogModuleEnum.CRASH
            )
            LogScene.CONNECT -> LogTheme(
                LogModuleEnum.CONNECT.getKdsDescriptionZh(),
                LogModuleEnum.CONNECT.getKdsDescriptionEn(),
                LogModuleEnum.CONNECT
            )
            LogScene.SETTING -> LogTheme(
                LogModuleEnum.SETTER.getKdsDescriptionZh(),
                LogModuleEnum.SETTER.getKdsDescriptionEn(),
                LogModuleEnum.SETTER
            )
            LogScene.PRINT -> LogTheme(
                LogModuleEnum.PRINT.getKdsDescriptionZh(),
                LogModuleEnum.PRINT.getKdsDescriptionEn(),
                LogModuleEnum.PRINT
            )
            LogScene.ORDER -> LogTheme(
                LogModuleEnum.ORDER.getKdsDescriptionZh(),
                LogModuleEnum.ORDER.getKdsDescriptionEn(),
                LogModuleEnum.ORDER
            )
            else -> LogTheme(
                LogModuleEnum.OTHER.getKdsDescriptionZh(),
                LogModuleEnum.OTHER.getKdsDescriptionEn(),
                LogModuleEnum.OTHER
            )
        }
        return logThemePair
    }


    /**
     * Null or empty content is dropped without any upload. These direct uploads use the bare
     * description, without the "Kds " prefix that uploadLog adds.
     */
    fun uploadPrintLog(content: String?) {
        // TextUtils.isEmpty catches null and "" but lets whitespace-only text through to the
        // upload.
        if (TextUtils.isEmpty(content)) {
            return
        }
        LogReport.i(LogModuleEnum.PRINT.descriptionZh, LogModuleEnum.PRINT.descriptionEn, content,LogModuleEnum.PRINT)
    }

    fun uploadPrintWarnLog(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        LogReport.w(LogModuleEnum.PRINT.descriptionZh, LogModuleEnum.PRINT.descriptionEn, content,LogModuleEnum.PRINT)
    }

    fun uploadPrintErrorLog(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        LogReport.e(LogModuleEnum.PRINT.descriptionZh, LogModuleEnum.PRINT.descriptionEn, content,LogModuleEnum.PRINT)

    }

    /**
     * Uploaded at error level, exactly like uploadPrintErrorLog.
     */
    fun uploadPrintCrashLog(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        LogReport.e(LogModuleEnum.PRINT.descriptionZh, LogModuleEnum.PRINT.descriptionEn, content,LogModuleEnum.PRINT)

    }

    /**
     * 长连接I级日志
     */
    fun uploadLongConnectLog(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        // The three connection methods share the CONNECT module and titles and differ only in the
        // LogReport level they call.
        LogReport.i(LogModuleEnum.CONNECT.descriptionZh, LogModuleEnum.CONNECT.descriptionEn, content,LogModuleEnum.CONNECT)

    }

    /**
     * 长连接W级日志
     */

    fun uploadLongConnectWarnLog(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        LogReport.w(LogModuleEnum.CONNECT.descriptionZh, LogModuleEnum.CONNECT.descriptionEn, content,LogModuleEnum.CONNECT)
    }

    /**
     * 长连接E级日志
     */

    fun uploadLongConnectErrorLog(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        LogReport.e(LogModuleEnum.CONNECT.descriptionZh, LogModuleEnum.CONNECT.descriptionEn, content,LogModuleEnum.CONNECT)

    }


}
