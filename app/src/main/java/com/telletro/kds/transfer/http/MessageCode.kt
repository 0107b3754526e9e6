package com.telletro.kds.transfer.http

import com.evrivex.clientlib.MessageSubscribe
import com.evrivex.clientlib.enums.MessageQos

/**
 * Push codes the device subscribes to when it connects (see PersistentClient.dispatchPush).
 */
object MessageCode {
    val subscribes: List<MessageSubscribe> = listOf(
        MessageSubscribe(1000), // 心跳
        MessageSubscribe(1006, MessageQos.AtLeastOnce), // 订单状态变更
        MessageSubscribe(3001, MessageQos.AtLeastOnce), // 订单
        MessageSubscribe(1019, MessageQos.AtLeastOnce), // 语言切换
        MessageSubscribe(1012, MessageQos.AtLeastOnce), // 商户设置变更
        MessageSubscribe(3002, MessageQos.AtLeastOnce), // 打印方案变更
    )
}
