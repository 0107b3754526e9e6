/*
 * Categories for uploaded logs. Each one has the text label used in JSON and returns the Android
 * log level it asks for.
 */
package com.telletro.kds.util.log

import android.util.Log
import androidx.annotation.IntDef

enum class LogScene(val explain: String) {
    UNKNOWN("Kds Unknown") {
        override fun needLogLevel(): Int = Log.INFO
    },
    RUNTIME("Kds Runtime") {
        override fun needLogLevel(): Int = Log.INFO
    },

    /**
     * CRASH is the only scene that returns ERROR; every other scene returns INFO.
     */
    CRASH("Kds CRASH") {
        override fun needLogLevel(): Int = Log.ERROR
    },

    CONNECT("Kds Connect") {
        override fun needLogLevel(): Int = Log.INFO
    },

    SETTING("Kds Setting") {
        override fun needLogLevel(): Int = Log.INFO
    },

    PRINT("Kds Printer") {
        override fun needLogLevel(): Int = Log.INFO
    },
    ORDER("Kds Order") {
        override fun needLogLevel(): Int = Log.INFO
    };

    /**
     * The IntDef has source-only retention and lets lint check that needLogLevel returns one of
     * the five android.util.Log level constants.
     */
    @IntDef(
        Log.DEBUG, Log.INFO, Log.VERBOSE,
        Log.WARN, Log.ERROR
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class LogLevel

    @LogLevel
    abstract fun needLogLevel(): Int
}
