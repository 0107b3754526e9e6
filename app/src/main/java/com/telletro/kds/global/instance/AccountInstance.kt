package com.telletro.kds.global.instance

import com.telletro.kds.global.Account
import com.telletro.kds.global.common.thread.DispatchQueue
import com.telletro.kds.global.network.Network
import com.telletro.kds.global.order.OrderController
import com.telletro.kds.global.printer.PrinterController
import com.telletro.kds.global.setting.Settings
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup

/**
 * The parts of one account (store). Built while Kit is constructed, so nothing here may call
 * kit() before [postInit].
 */
class AccountInstance(val account: Account) {

    val settings: Settings = Settings(this)

    val network: Network = Network(this)

    val orders: OrderController = OrderController(this)

    val printers: PrinterController = PrinterController(this)

    val netQueue: DispatchQueue by lazy { DispatchQueue("net#${account.number}") }

    val eventLoopGroup: EventLoopGroup by lazy { NioEventLoopGroup() }

    /**
     * Settings first: the others read them.
     */
    fun postInit() {
        settings.postInit()
        network.postInit()
        printers.postInit()
        orders.postInit()
    }

    fun cleanup() {
        network.cleanup()
        orders.cleanup()
        printers.cleanup()
        settings.cleanup()
    }
}
