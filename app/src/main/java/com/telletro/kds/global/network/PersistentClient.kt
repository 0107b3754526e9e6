/*
 * Keeps one long-lived Netty TCP connection to a server IP for an account, sends encrypted JSON
 * requests and routes decrypted replies either to waiting request callbacks or to push handlers. A
 * request goes through send(RequestInfo): it is registered in callbacks by message id, wrapped in
 * a TaskSend and queued, and the loop started in postInit writes it once the channel is active or
 * fails it after its timeout. startConnect opens the channel on the net queue, and ClientHandler's
 * channelActive stores ctx, starts network polling and schedules the first heartbeat. Channel
 * loss, read idleness and read errors go to onPostError, which may close the channel and always
 * notifies network(). ctx is shared across threads and guarded by a read/write lock, so postInit
 * must run before queued requests can leave.
 */
package com.telletro.kds.global.network

import android.text.TextUtils
import com.evrivex.clientlib.Constant
import com.evrivex.clientlib.RequestData
import com.evrivex.clientlib.RequestProtocol
import com.evrivex.clientlib.RequestProtocolBuilder
import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.ClientInfo
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.evrivex.clientlib.enums.MessageQos
import com.evrivex.clientlib.util.AESUtil
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.MerchantSettingEntity
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.Wrapper
import com.telletro.kds.global.kit
import com.telletro.kds.global.network.Network.Companion.globalParams
import com.telletro.kds.transfer.http.HttpConstants
import com.telletro.kds.util.log.LocalLog
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.handler.timeout.IdleState
import io.netty.handler.timeout.IdleStateEvent
import io.netty.util.ReferenceCountUtil
import java.lang.reflect.Type
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 持久连接客户端
 * <p>
 * 提供 Socket 监听连接服务：连接、断开、重连
 * <p>
 * 在线、离线消息推送
 */
class PersistentClient(
    override val base: AccountContext,
) : Wrapper {

    /**
     * The identity hash is printed in hex so that logs from several instances can be told apart;
     * for example, a hash of 255 gives "PersistentClient@ff".
     */
    override val TAG: String by lazy { "PersistentClient@" + System.identityHashCode(this).toString(16) }

    /**
     * 服务器IP地址
     */
    var ip: String = ""

    /**
     * 判断是否应该处理自动重连
     */
    var shouldAutoReconnect: Boolean = true
        /**
         * Only this class changes it: a forced disconnect sets it to false, while startConnect,
         * changeServerIp and onChannelActive set it back to true.
         */
        private set

    /**
     * SupervisorJob keeps one failing child (reader, heartbeat, detector, sender) from cancelling
     * the others, and uncaught exceptions are only logged.
     */
    private val scope by lazy {
        CoroutineScope(
            Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
                LocalLog.e(
                    TAG,
                    "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}"
                )
            })
    }

    /**
     * 供多协程之间进行数据同步的读写锁
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * 当前的连接的句柄
     */
    private var ctx: ChannelHandlerContext? = null

    /**
     * <message_id, request>
     */
    private val callbacks = ConcurrentHashMap<String, RequestInfo<*>>()

    /**
     * 判断当前的连接是否处理正在连接状态
     */
    private val isConnecting = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * 读锁版本的isConnected
     *
     * @return 是否处于连接状态
     */
    fun isConnected(): Boolean {
        // Reading under the lock keeps this check from overlapping innerDisconnect or
        // onChannelActive, which close or replace ctx under the write lock. A stored ctx whose
        // channel has closed still reads as not connected.
        return lock.read {
            try {
                if (ctx != null && ctx?.channel()?.isActive == true) {
                    return@read true
                } else {
                    return@read false
                }
            } catch (throwable: Throwable) {
                LocalLog.e(TAG, "$ip ${throwable.stackTraceToString()}")
                return@read false
            }
        }
    }

    /**
     * A buffer of one with DROP_OLDEST means emit never suspends and at most one tick is pending;
     * the collector emits again after each pass, forming a polling loop.
     */
    private val taskDetectNet by lazy {
        MutableSharedFlow<Unit>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    }

    /**
     * Fair queue bounded at 150 tasks; offer returns false when it is full instead of blocking the
     * caller.
     */
    private val senderQueue = ArrayBlockingQueue<TaskSend>(150, true)

    /**
     * Assigning a new job cancels the old one, so only one sender loop runs at a time.
     */
    private var jobSender: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    /**
     * 开启网络质量检测
     */
    private fun startDetectNetwork() {
        LocalLog.d(TAG, "$ip startDetectNetwork")
        // Each tick waits 5 s, then reports an error and closes the channel if the device is
        // offline while the channel still looks active. Otherwise it emits again to schedule the
        // next check. After a close no tick is emitted, so polling stops until the next
        // channelActive.
        jobDetectNet = taskDetectNet.onEach {
            delay(5000)
            if (!kit().isNetworkOnline() && isConnected()) {
                onPostError(IllegalStateException("Network unavailable"), true)
            } else {
                taskDetectNet.emit(Unit)
            }
        }.launchIn(scope)
        // A shared flow without replay drops values emitted before its collector subscribes, so
        // the first tick waits 500 ms to give launchIn time to start.
        scope.launch {
            delay(500)
            LocalLog.d(TAG, "$ip startDetectNetwork emit")
            taskDetectNet.emit(Unit)
        }
    }

    /**
     * Assigning null or a new job cancels the running detector, which is how innerDisconnect stops
     * it.
     */
    private var jobDetectNet: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    override fun postInit() {
        super.postInit()
        // 发送队列：连接可用时依次发出，断开时清理超时的任务
        jobSender = scope.launch {
            while (this.isActive) {
                if (isConnected()) {
                    // peek leaves the task in the queue, so it is removed only once it is actually
                    // handled.
                    val sender = senderQueue.peek()
                    if (sender != null) {
                        // The connection can drop between the two checks; in that case the task
                        // stays queued unless its timeout has already passed.
                        if (isConnected()) {
                            senderQueue.remove(sender)
                            sender.action.invoke(false)
                        } else if (System.currentTimeMillis() - sender.requestTime >= sender.timeout) {
                            senderQueue.remove(sender)
                            sender.action.invoke(true)
                        }
                    } else {
                        // With an empty queue the loop polls every 500 ms; with tasks waiting it
                        // loops without delay.
                        delay(500)
                    }
                } else {
                    // While disconnected, expired tasks fail with a timeout and the rest wait for
                    // a reconnect. For example, a task queued at t=0 with the default 10000 ms
                    // timeout is dropped at t=10000 or later.
                    senderQueue.removeIf {
                        if (System.currentTimeMillis() - it.requestTime >= it.timeout) {
                            it.action.invoke(true)
                            return@removeIf true
                        } else {
                            return@removeIf false
                        }
                    }
                    delay(100)
                }
            }
        }
    }

    /**
     * Goes through the forced path, so automatic reconnection also stops.
     */
    override fun cleanup() {
        disconnect()
    }

    /**
     * 发送个TCP的消息包
     */
    fun send(requestInfo: RequestInfo<*>) {
        // The callback is registered before queueing so that a reply can be matched by messageId.
        // A repeated messageId replaces the earlier entry.
        callbacks[requestInfo.request.messageId] = requestInfo
        // Only these two labels trigger a connection attempt when the channel is down; other
        // requests just wait in the queue.
        if (requestInfo.request.label == "shop/check/user"
            || requestInfo.request.label == "check/server"
        ) {
            checkConnected()
        }
        // The action receives true when the task has expired, which fails the request with a
        // timeout, and false when it should be written. A write that cannot be encrypted fails
        // with "Send Failed".
        val sender = TaskSend(
            action = {
                if (it) {
                    callbacks.remove(requestInfo.request.messageId)
                    requestInfo.response(TAG, TimeoutException("Timeout"))
                } else {
                    if (!send(requestInfo.request)) {
                        callbacks.remove(requestInfo.request.messageId)
                        requestInfo.response(TAG, IllegalArgumentException("Send Failed"))
                    }
                }
            },
        )
        // A full queue fails the request at once and removes its callback, so no entry is left
        // waiting.
        val isOffered = senderQueue.offer(sender)
        if (!isOffered) {
            callbacks.remove(requestInfo.request.messageId)
            requestInfo.response(TAG, IllegalArgumentException("Send Failed"))
        }
    }

    /**
     * Serializes the request to JSON, encrypts it, wraps it in RequestData with the experience
     * flag and appends the "$-&" frame delimiter. The result reflects only whether encryption
     * produced a non-empty value.
     */
    private fun send(request: RequestProtocol): Boolean {
        if (Constant.AES_KEY.isNullOrEmpty()) {
            Constant.AES_KEY = "AES_KEY_16_BYTES"
        }
        if (TextUtils.equals(request.shopId, "3fd84e3e-70c9-4ee2-8470-c96ee461d49e")) {
            Constant.AES_KEY = "AES_KEY_16_BYTES"
        }
        val _postVal = GsonUtil.jsonToString(request)
        AESUtil.encrypt(_postVal, Constant.AES_KEY)?.let { _encryptVal ->
            if (_encryptVal.isEmpty()) return false
            val _requestData = GsonUtil.jsonToString(
                RequestData(_encryptVal, AESUtil.isExperience(request.shopId))
            ) + "$-&"
            LocalLog.d(TAG, "$ip send ${request.label}#${request.messageId}: $_postVal")
            ctx?.writeAndFlush(_requestData)
            return true
        }
        return false
    }

    /**
     * 放置资源，关闭连接
     *
     * @param force true:强制手动关闭，不进行自动重连，false: 根据连接状态进行自动重连
     */
    fun disconnect(force: Boolean = true) {
        // force=true stops auto-reconnect and cleans up the reconnector; force=false only closes
        // the channel and leaves the reconnect policy unchanged.
        if (force) {
            // The stack trace of a new Exception records which caller forced the disconnect.
            LocalLog.d(TAG, "disconnect force: ${Exception().stackTraceToString()}")
            shouldAutoReconnect = false
            network().reconnector.cleanup()
        }
        innerDisconnect()
    }

    /**
     * 放置资源，关闭连接
     */
    private fun innerDisconnect() {
        jobDetectNet = null
        // ctx is closed but not cleared; isConnected turns false because the channel becomes
        // inactive.
        lock.write {
            try {
                ctx?.close()
            } catch (throwable: Throwable) {
                LocalLog.e(TAG, "$ip ${throwable.stackTraceToString()}")
            }
        }
    }

    /**
     * 处理异常
     *
     * @param throwable
     * @param close 是否关闭当前连接
     */
    private fun onPostError(throwable: Throwable, close: Boolean) {
        LocalLog.i(
            TAG,
            "$ip PersistentClient onPostError close=${close}, case=${throwable.message} shouldReconnect=${shouldAutoReconnect}.",
        )
        // Connect failures pass close=false because no channel exists; channel errors pass true.
        if (close) {
            innerDisconnect()
        }
        // Called on every error, whether or not the channel was closed.
        network().onPostNetworkError()
    }

    /**
     * 切换新的远端服务器，判断是否需要重新订阅主题
     *
     * @param ip 服务器IP地址
     */
    fun changeServerIp(ip: String) {
        // Same IP with a live channel is a no-op; a different IP, or the same IP while
        // disconnected, closes the current channel, switches and reconnects.
        if (TextUtils.equals(this.ip, ip) && isConnected()) return
        innerDisconnect()
        this.ip = ip
        shouldAutoReconnect = true
        checkConnected()
    }

    private fun checkConnected() {
        if (isConnected()) return
        startConnect()
    }

    private fun startConnect() {
        shouldAutoReconnect = true
        // The connect runs on the net queue; an empty ip makes it do nothing.
        netQueue().postRunnable {
            if (this.ip.isEmpty()) return@postRunnable
            // The compare-and-set lets only one connection attempt run at a time; the listener
            // resets the flag when the attempt finishes.
            if (!isConnecting.compareAndSet(false, true)) {
                return@postRunnable
            }
            //bootstrap连接远程主机和端口
            val future = Network.getBootStrap(eventLoopGroup(), true, ClientHandler())
                .connect(this.ip.trim(), Constant.SERVER_PORT)
            future.addListener { future ->
                isConnecting.set(false)
                if (future.isSuccess) {
                    LocalLog.d(TAG, "$ip PersistentClient connect successful.")
                } else {
                    LocalLog.d(TAG, "$ip PersistentClient connect failed.")
                    onPostError(future.cause(), false)
                }
            }
        }
    }

    /**
     * 连接成功时调用
     *
     * @param ctx
     */
    private fun onChannelActive(ctx: ChannelHandlerContext) {
        if (Constant.AES_KEY.isNullOrEmpty()) {
            Constant.AES_KEY = "AES_KEY_16_BYTES"
        }
        // Storing ctx under the write lock means isConnected never sees a half-updated state.
        lock.write {
            try {
                this.ctx = ctx
                shouldAutoReconnect = true
                startDetectNetwork()
                // The first heartbeat goes out 10 s after activation; later ones come from
                // writer-idle events.
                scope.launch {
                    delay(10 * 1000L)
                    sendHeartbeat()
                }
            } catch (throwable: Throwable) {
                LocalLog.e(TAG, "$ip ${throwable.stackTraceToString()}")
            }
        }
    }

    /**
     * Uses the shop id from settings, falling back to HttpConstants.SHOP_ID when it is null or
     * empty.
     */
    private fun getCurrentShopId(): String {
        return settings().getShopId().takeIf { !it.isNullOrEmpty() } ?: HttpConstants.SHOP_ID
    }

    /**
     * 发送 Ping 消息包
     */
    fun sendHeartbeat() {
        // Heartbeats skip the sender queue and register no callback; they are built on the net
        // queue and written directly.
        if (!isConnected()) return
        netQueue().postRunnable {
            with(RequestProtocolBuilder<Any>()) {
                globalParams(this@PersistentClient, withWorker = false)
                label("label_keep")
                isKeep(true)
                // The print scheme id is sent only when a filter is set, and the device group id
                // only when it is non-empty.
                putParam("data", GsonUtil.jsonToString(ClientInfo().apply {
                    settings().filterPrinterSchemeId.value?.let {
                        this.printSchemeIds = hashSetOf(it)
                    }
                    this.kdsDeviceGroupId =
                        settings().deviceOpGroupId.value.takeIf { it.isNotEmpty() }
                }))
                send(build())
            }
        }
    }

    /**
     * 接收到推送消息，主动响应服务端
     *
     * @param protocol
     */
    private fun replyAck(protocol: ResponseProtocol<*>) {
        // Only messages whose qos is set and is not AtMostOnce get an acknowledgement, and it is
        // written directly rather than queued.
        if (protocol.qos == null || protocol.qos == MessageQos.AtMostOnce) return
        with(RequestProtocolBuilder<Any>()) {
            globalParams(this@PersistentClient)
            label("message/push/ack")
            isKeep(true)
            putParam("data", protocol.messageId)
            send(build())
        }
    }

    /**
     * requestTime is captured when send builds the task, so the timeout counts from enqueueing;
     * the default is 10 s.
     */
    class TaskSend(
        val requestTime: Long = System.currentTimeMillis(),
        val timeout: Long = 10 * 1000,
        val action: ((Boolean) -> Unit),
    )

    /**
     * type is the full response type handed to Gson for parsing the reply.
     */
    class RequestInfo<T>(
        val request: RequestProtocol,
        val type: Type,
        val callback: ((ResponseProtocol<T>?, throwable: Throwable?) -> Unit),
    ) {
        /**
         * Timeout, send failure and the server reply can race; this flag makes sure the callback
         * runs at most once.
         */
        val isCompleted = java.util.concurrent.atomic.AtomicBoolean(false)
        /**
         * Setting a new value cancels the previous timeout job, and null cancels it outright.
         */
        var jobTimeout: Job? = null
            set(value) {
                field?.cancel()
                field = value
            }

        /**
         * The first completion wins; later calls only log.
         */
        fun response(tag: String, error: Throwable) {
            LocalLog.d(tag, "response error ${request.label}#${request.messageId}: ${error.stackTraceToString()}")
            jobTimeout = null
            if (isCompleted.compareAndSet(false, true)) {
                callback.invoke(null, error)
            }
        }

        /**
         * Parse failures reach the callback as the throwable instead of propagating.
         */
        fun response(json: JsonElement) {
            jobTimeout = null
            if (isCompleted.compareAndSet(false, true)) {
                try {
                    val _response = GsonUtil.fromJson<ResponseProtocol<T>>(json, type)
                    callback.invoke(_response, null)
                } catch (throwable: Throwable) {
                    callback.invoke(null, throwable)
                }
            }
        }
    }

    /**
     * Every handler checks that the remote address contains the current ip, so events from an old
     * channel after an IP change are ignored.
     */
    private inner class ClientHandler : ChannelInboundHandlerAdapter() {

        override fun channelActive(ctx: ChannelHandlerContext) {
            super.channelActive(ctx)
            if (ctx.channel()?.remoteAddress()?.toString()?.contains(ip) == true) {
                LocalLog.d(TAG, "$ip channelActive: $ip")
                onChannelActive(ctx)
            }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            super.channelInactive(ctx)
            if (ctx.channel()?.remoteAddress()?.toString()?.contains(ip) == true) {
                LocalLog.d(TAG, "$ip channelInactive")
                onPostError(Exception("channelInactive"), true)
            }
        }

        override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any?) {
            super.userEventTriggered(ctx, evt)
            if (ctx.channel()?.remoteAddress()?.toString()?.contains(ip) == true) {
                // Read idleness is treated as a dead connection and closes it; write idleness
                // sends a heartbeat.
                if (evt !is IdleStateEvent) return
                if (evt.state() == IdleState.READER_IDLE) {
                    onPostError(Exception("Heartbeat timeout."), true)
                } else if (evt.state() == IdleState.WRITER_IDLE) {
                    sendHeartbeat()
                }
            }
        }

        override fun channelRead(ctx: ChannelHandlerContext, msg: Any?) {
            super.channelRead(ctx, msg)
            if (ctx.channel()?.remoteAddress()?.toString()?.contains(ip) == true) {
                // Parsing moves to the coroutine scope so decryption and dispatch stay off the
                // event loop.
                scope.launch { innerChannelRead(ctx, msg) }
                ReferenceCountUtil.release(msg)
            }
        }

        fun innerChannelRead(ctx: ChannelHandlerContext, msg: Any?) {
            try {
                // A frame is JSON of RequestData, whose data is decrypted into a ResponseProtocol
                // with a raw JsonElement payload.
                if (msg is String && msg.isNotEmpty()) {
                    if (Constant.AES_KEY.isNullOrEmpty()) {
                        Constant.AES_KEY = "AES_KEY_16_BYTES"
                    }
                    val encryptValue = GsonUtil.fromJson<RequestData>(msg, RequestData::class.java)
                    if (!encryptValue?.data.isNullOrEmpty()) {
                        val _decrypt = AESUtil.decrypt(encryptValue?.data, Constant.AES_KEY)
                        if (!_decrypt.isNullOrEmpty()) {
                            val _jsonObject = JsonParser.parseString(_decrypt)
                            val _responseProtocol = GsonUtil.fromJson<ResponseProtocol<JsonElement>>(
                                _jsonObject,
                                object : TypeToken<ResponseProtocol<JsonElement>>() {}.type
                            ) ?: return
                            LocalLog.d(TAG, "$ip channelRead: ${_responseProtocol.label} ${_responseProtocol.code} ${_responseProtocol.requestId}#${_responseProtocol.messageId} $_decrypt")
                            // Code -99 on a keep-alive reply clears the shop info, forces a
                            // disconnect, exits the account and returns to the PIN screen, then
                            // completes any pending request.
                            if (_responseProtocol.label == "label_keep" && _responseProtocol.code == -99) {
                                settings().updateShopInfo(null)
                                disconnect()
                                account().exit()
                                postEvent(KitEvent.BackPinCode)
                                val request = callbacks.remove(_responseProtocol.requestId)
                                request?.response(_jsonObject)
                                return
                            } else if (!_responseProtocol.requestId.isNullOrEmpty() && _responseProtocol.code != 1000) {
                                val request = callbacks.remove(_responseProtocol.requestId) ?: return
                                // Replies taking over 3000 ms, measured from the server's
                                // responseTime or from the request's own requestTime, are logged
                                // as slow.
                                if (System.currentTimeMillis() - _responseProtocol.responseTime > 3000) {
                                    LocalLog.d(TAG, "$ip channelRead slow: ${_responseProtocol.code} ${_responseProtocol.requestId}#${_responseProtocol.messageId} -> ${System.currentTimeMillis() - _responseProtocol.responseTime}")
                                }
                                if (System.currentTimeMillis() - request.request.requestTime > 3000) {
                                    LocalLog.d(TAG, "$ip response slow: ${_responseProtocol.code} ${_responseProtocol.requestId}#${_responseProtocol.messageId} -> ${System.currentTimeMillis() - request.request.requestTime}")
                                }
                                request.response(_jsonObject)
                                return
                            }
                            // Anything else is treated as a push, and only pushes that
                            // dispatchPush accepts are acknowledged.
                            val success = dispatchPush(_responseProtocol.code, _responseProtocol.data)
                            if (!success) {
                                return
                            }
                            replyAck(_responseProtocol)
                        }
                    }
                }
            } catch (throwable: Throwable) {
                // Any parse or decrypt failure closes the connection.
                LocalLog.e(TAG, "$ip ${throwable.stackTraceToString()}")
                onPostError(throwable, true)
            }
        }
    }

    /**
     * 处理推送数据
     *
     * @param code 响应码
     * @param jsonObject 响应数据
     * @return 响应消息内容是否合法
     */
    private fun dispatchPush(code: Int, jsonObject: JsonElement?): Boolean {
        // The return value decides whether replyAck runs: heartbeats, unknown codes and rejected
        // payloads return false and are not acknowledged.
        when (code) {
            // 心跳
            1000 -> {
                LocalLog.d(TAG, "$ip PUSH: Receive code heartbeat.")
                return false
            }
            // 订单状态变更
            1006 -> {
                LocalLog.d(TAG, "$ip PUSH: Notify order changed.")
                orders().startRefresh()
                return true
            }
            // 新订单
            3001 -> {
                jsonObject ?: return false
                val _type = object : TypeToken<KdsOrderBean>() {}.type
                // Returns true even when the order fails to parse, so the push is still
                // acknowledged.
                GsonUtil.fromJson<KdsOrderBean>(jsonObject, _type)?.let {
                    orders().dispatchOrderPush(it)
                }
                return true
            }
            // 语言切换
            1019 -> {
                orders().dispatchLanguageChange()
                return true
            }
            // 商户设置变更
            1012 -> {
                val shopEntity = settings().getMerchantInfoBean() ?: return false
                jsonObject ?: return false
                val type = object : TypeToken<MerchantSettingEntity>() {}.type
                val data: MerchantSettingEntity? = GsonUtil.fromJson(jsonObject, type)
                data?.let {
                    // A setting for another merchant is rejected; otherwise only pinCodeLength is
                    // copied into the stored shop info.
                    if (it.merchantId != shopEntity.shopId) return false
                    settings().updateShopInfo(shopEntity.copy(pinCodeLength = it.pinCodeLength))
                }
                return true
            }
            // 打印方案变更
            3002 -> {
                jsonObject ?: return false
                val type = object : TypeToken<List<PrintSchemeEntity>>() {}.type
                // The parsed list is passed on as is, which may be null if parsing yields nothing.
                printers().dispatchPrinterPush(GsonUtil.fromJson(jsonObject, type))
                return true
            }
        }
        return false
    }

}
