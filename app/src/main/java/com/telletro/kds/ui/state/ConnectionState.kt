package com.telletro.kds.ui.state

/**
 * 连接状态
 */
class ConnectionState(
    @param:ErrorCode val code: Int = ErrorCode.NORMAL,
    throwable: Throwable? = null
) :
    Throwable(throwable) {

    // 正常状态标记
    val isNormal: Boolean
        get() = code == ErrorCode.NORMAL

}
