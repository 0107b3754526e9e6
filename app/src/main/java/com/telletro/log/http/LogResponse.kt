package com.telletro.log.http

/**
 * The log server's answer to an upload: code 200 means the records were taken.
 */
data class LogResponse(val code: Int, val msg: String?) {

    fun isSuccessful(): Boolean = code == SUCCESS_CODE

    companion object {
        const val SUCCESS_CODE = 200
    }
}
