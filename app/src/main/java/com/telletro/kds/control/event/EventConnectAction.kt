package com.telletro.kds.control.event

/**
 * @param isConnect true 为连接接口，false为断开接口
 */
class EventConnectAction(val ip: String? = "",val isConnect:Boolean)
