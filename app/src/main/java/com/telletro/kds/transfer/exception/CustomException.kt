package com.telletro.kds.transfer.exception

/**
 * A request the server answered with a failure; [msg] is the server's message.
 */
class CustomException(val code: Int = 0, val msg: String? = null) : Exception(msg)
