package com.telletro.kds.ui.state

/**
 * 表示连接事件的密封类。
 *
 * @property ip 连接的ip地址，未连接类型该值为空字符串。
 */
sealed class LinkState constructor(val ip: String = "") {

    /**
     * 表示尝试连接事件。
     */
    class Connecting(ip: String) : LinkState(ip)

    /**
     * 表示连接成功事件。
     */
    class Connected(ip: String) : LinkState(ip)

    /**
     * 表示重新连接事件。
     *
     * @property isConnecting 标志是否正在连接。
     */
    class Reconnect(ip: String, val isConnecting: Boolean) : LinkState(ip)

    /**
     * 表示连接断开事件
     */
    class Disconnect(ip: String = "") : LinkState(ip)
}
