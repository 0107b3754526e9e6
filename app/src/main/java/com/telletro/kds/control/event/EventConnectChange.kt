package com.telletro.kds.control.event

import com.telletro.kds.ui.state.NettyLinkState

/**
 * 连接状态变化
 */
class EventConnectChange(val state: NettyLinkState)
