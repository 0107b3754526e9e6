/*
 * LocalLog sends every level call to this contract after it adds its tag prefix; warn and error
 * can also carry a Throwable, which defaults to null.
 */
package com.telletro.kds.util.log

interface ILogPrinter {
    fun v(tag: String, message: String)
    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String, error: Throwable? = null)
    fun e(tag: String, message: String, error: Throwable? = null)

}
