package com.evrivex.clientlib

import com.evrivex.clientlib.enums.MessageQos

/**
 * Subscription to a message code.
 *@param qos MQTT.qos
 */
data class MessageSubscribe(
		val code: Int,
		val qos: MessageQos = MessageQos.AtMostOnce
){
	/**
	 * Wraps a list of subscriptions so they travel as one object.
	 */
	class Subscribes(val subscribes: List<MessageSubscribe>)
}
