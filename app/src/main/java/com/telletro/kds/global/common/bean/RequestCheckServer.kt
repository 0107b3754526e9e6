/*
 * Carries an optional set of message subscriptions, null unless given.
 */
package com.telletro.kds.global.common.bean

import com.evrivex.clientlib.MessageSubscribe

class RequestCheckServer(
    val subscribes: MessageSubscribe.Subscribes? = null
)
