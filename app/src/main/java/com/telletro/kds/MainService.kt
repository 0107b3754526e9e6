/*
 * A foreground service that starts or stops a long-lived network connection when connect-action
 * events arrive, and reports link-state changes back as events. Event registration happens in
 * onCreate and is undone in onDestroy, which also tears down the NetClient instance.
 */
package com.telletro.kds

import com.evrivex.clientlib.NetClient
import com.telletro.kds.app.service.BaseForegroundService
import com.telletro.kds.control.event.EventConnectAction
import com.telletro.kds.control.event.EventConnectChange
import com.telletro.kds.control.event.registerEvent
import com.telletro.kds.control.event.unRegisterEvent
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.transfer.netty.LongNetManager
import com.telletro.kds.ui.state.NettyLinkState
import com.telletro.kds.util.log.LocalLog

import org.greenrobot.eventbus.Subscribe

class MainService : BaseForegroundService() {


    companion object {
        private const val TAG = "MainService"
    }


    override fun onCreate() {
        super.onCreate()
        LocalLog.d(TAG, "onCreate: ")
        registerEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalLog.d(TAG, "onDestroy: ")
        unRegisterEvent()

        NetClient.getInstance().onDestroyInstance()
    }


    /**
     * Sticky delivery hands over the last posted EventConnectAction on registration, so a request
     * posted before the service was created is still handled.
     */
    @Subscribe(sticky = true)
    fun onCheckServerEvent(event: EventConnectAction) {
        LocalLog.d(TAG, "onCheckServerEvent: ${event.isConnect}")
        if (event.isConnect) {
            initLongConnect()
        } else {
            disConnect()
        }
    }

    private fun initLongConnect() {
        LocalLog.d(TAG, "initLongConnect: ")

        val instance = LongNetManager.getInstance()
        // Any existing connection is dropped before a new one is started, so each connect action
        // begins from a fresh connection.
        instance.disconnect()
        instance.initLongConnection(object : LongNetManager.CallBack2<Any?> {
            override fun onResult(data: Any?) {
                LocalLog.d(TAG, "initLongConnection: data=$data")
                postEvent(EventConnectChange(NettyLinkState.CONNECTED))
            }

            override fun onDisconnect() {
                LocalLog.d(TAG, "initLongConnection onDisconnect")
                // The client is torn down before DISCONNECT is posted, so listeners see the state
                // after cleanup.
                disConnect()
                postEvent(EventConnectChange(NettyLinkState.DISCONNECT))
            }

            override fun onReconnect() {
                LocalLog.d(TAG, "initLongConnection onReconnect")
                postEvent(EventConnectChange(NettyLinkState.RECONNECT))
            }
        })
    }

    private fun disConnect() {
        LocalLog.d(TAG, "disConnect: ")
        NetClient.getInstance().onDestroyInstance()
    }


}
