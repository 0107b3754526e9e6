package com.telletro.kds.ui.state

/**
 * Netty 长连接状态
 */
enum class NettyLinkState {
    /**
     * Unlike LinkState, this carries no ip and has no connecting state.
     */
    CONNECTED,      // 连接成功
    DISCONNECT,     // 连接断开
    RECONNECT,      // 重连状态
}
