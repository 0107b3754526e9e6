/*
 * Holds the mutable tag prefix and output printer that LocalLog inherits and that configure's
 * block sets.
 */
package com.telletro.kds.util.log

import android.annotation.SuppressLint

@SuppressLint("LogNotTimber")
open class LogBuilder (var prefix: String="", var printer: ILogPrinter= LoggerPrinter)
