/*
 * Gives each part of an account one route to the other parts of the same account. Implementers
 * supply only accountInstance and TAG, and every accessor reads the matching field of that
 * instance. postInit and cleanup do nothing unless overridden. sendEvent hands the event to
 * postEvent.
 */
package com.telletro.kds.global.instance

import com.telletro.kds.control.event.postEvent
import com.telletro.kds.global.Account
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.common.thread.DispatchQueue
import com.telletro.kds.global.network.Network
import com.telletro.kds.global.order.OrderController
import com.telletro.kds.global.printer.PrinterController
import com.telletro.kds.global.setting.Settings
import io.netty.channel.EventLoopGroup

/**
 * A part of one account ([accountInstance]) and its way to the other parts of the same account.
 */
interface AccountContext {
    val accountInstance: AccountInstance

    val TAG: String

    fun postInit() {}

    fun cleanup() {}

    fun account(): Account = accountInstance.account

    fun settings(): Settings = accountInstance.settings

    fun network(): Network = accountInstance.network

    fun orders(): OrderController = accountInstance.orders

    fun printers(): PrinterController = accountInstance.printers

    /**
     * netQueue and eventLoopGroup are lazy in AccountInstance, so the first call here creates
     * them.
     */
    fun netQueue(): DispatchQueue = accountInstance.netQueue

    fun eventLoopGroup(): EventLoopGroup = accountInstance.eventLoopGroup

    fun sendEvent(event: KitEvent) {
        postEvent(event)
    }
}
