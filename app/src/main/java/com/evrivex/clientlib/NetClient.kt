/*
 * Sends requests over one lazily opened Netty TCP connection and hands each decrypted answer to
 * the callback that asked for it. sendData registers the callback in pending under the request's
 * messageId, gets a live or still-connecting channel from connect, writes the encrypted frame and
 * arms a timeout. The answer, a send failure and the timeout each remove that entry, so only the
 * first of them reaches the callback. Frames without a requestId go to longCallback, and
 * onDestroyInstance drops the singleton, the callbacks, the channel and the event loop.
 */
package com.evrivex.clientlib

import com.evrivex.clientlib.enums.MessageQos
import com.evrivex.clientlib.util.AESUtil
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.DelimiterBasedFrameDecoder
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Client of the older connection stack (SendToContentServer, LongNetManager): one connection to
 * [mServerIp] on [Constant.SERVER_PORT] with the same frames as the persistent client. The answer
 * to a request is parsed into the type argument of its [NetCallback]; pushes go to the callback of
 * [initLongConnect].
 */
class NetClient private constructor() {

    @Volatile
    var mServerIp: String? = null

    /**
     * The Lazy is kept so onDestroyInstance can check isInitialized instead of creating a
     * one-thread loop just to shut it down.
     */
    private val groupLazy = lazy { NioEventLoopGroup(1) }
    private val group by groupLazy

    private var channel: ChannelFuture? = null
    private var channelIp: String? = null

    /**
     * <message_id, request>
     */
    private val pending = ConcurrentHashMap<String, Pending>()

    /**
     * Set by initLongConnect, and set to null when it gets no callback.
     */
    @Volatile
    private var longCallback: Pending? = null

    private class Pending(val callback: NetCallback<*>) {
        val type: Type = responseType(callback)
    }

    fun <T> initLongConnect(
        shopId: String?,
        token: String?,
        msn: String?,
        version: String?,
        params: Map<String, String>?,
        callback: NetCallback<T>?,
    ) {
        // The same callback also goes to sendData, so it receives the handshake's own answer
        // through pending as well as later pushes.
        longCallback = callback?.let { Pending(it) }
        sendData(Constant.PARAM_LABEL, shopId, token, msn, params, true, version, callback)
    }

    fun <T> sendData(
        label: String?,
        shopId: String?,
        token: String?,
        msn: String?,
        params: Map<String, String>?,
        isKeep: Boolean,
        version: String?,
        callback: NetCallback<T>?,
    ) {
        val ip = mServerIp
        if (ip.isNullOrEmpty()) {
            callback?.onFail(IllegalStateException("No server ip"))
            return
        }
        val request = RequestProtocol().apply {
            this.label = label
            this.isKeep = isKeep
            this.shopId = shopId
            this.params = HashMap(params ?: emptyMap()).apply {
                token?.let { put(Constant.TOKEN, it) }
                msn?.let { put(Constant.PARAM_MSN, it) }
                version?.let { put("version", it) }
            }
        }
        // Registered before connecting, so an answer arriving right after the write finds its
        // entry.
        callback?.let { pending[request.messageId] = Pending(it) }
        connect(ip).addListener { future ->
            val ch = (future as ChannelFuture).channel()
            // When only encryption fails the connect succeeded, so cause() is null and the
            // fallback exception is passed instead.
            if (!future.isSuccess || !write(ch, request)) {
                pending.remove(request.messageId)?.callback?.onFail(future.cause() ?: IllegalStateException("Send failed"))
                return@addListener
            }
            // Fires 10 seconds after a successful write on the channel's event loop; if the answer
            // already removed the entry, remove returns null and nothing runs.
            ch.eventLoop().schedule({
                pending.remove(request.messageId)?.callback?.onFail(TimeoutException("Timeout"))
            }, TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
    }

    /**
     * mInstance is cleared only if it still points here. Pending callbacks are dropped without
     * onFail, so their timeouts later find nothing.
     */
    fun onDestroyInstance() {
        synchronized(NetClient::class.java) {
            if (mInstance === this) mInstance = null
        }
        longCallback = null
        pending.clear()
        synchronized(this) {
            channel?.channel()?.close()
            channel = null
        }
        if (groupLazy.isInitialized()) group.shutdownGracefully(0, 1, TimeUnit.SECONDS)
    }

    @Synchronized
    private fun connect(ip: String): ChannelFuture {
        // Reuses the future for the same IP while it is still connecting or connected; a failed or
        // closed one falls through and is closed and replaced.
        channel?.takeIf { ip == channelIp && (!it.isDone || it.channel().isActive) }?.let { return it }
        channel?.channel()?.close()
        channelIp = ip
        return Bootstrap()
            .group(group)
            .channel(NioSocketChannel::class.java)
            .option(ChannelOption.TCP_NODELAY, true)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
            .handler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    // Frames are split on Constant.MSG_DELIMITER, at most 16 MiB each, with the
                    // delimiter stripped; write appends it on the way out.
                    ch.pipeline()
                        .addLast(DelimiterBasedFrameDecoder(16 * 1024 * 1024, Unpooled.copiedBuffer(Constant.MSG_DELIMITER, Charsets.UTF_8)))
                        .addLast(StringDecoder(Charsets.UTF_8))
                        .addLast(StringEncoder(Charsets.UTF_8))
                        .addLast(Handler())
                }
            })
            .connect(ip.trim(), Constant.SERVER_PORT)
            .also { channel = it }
    }

    private fun write(ch: Channel, request: RequestProtocol): Boolean {
        val encrypted = AESUtil.encrypt(GsonUtil.jsonToString(request), Constant.AES_KEY) ?: return false
        // The flag comes from the request's shopId, so the handler's ack, which sets none, is sent
        // with false.
        ch.writeAndFlush(GsonUtil.jsonToString(RequestData(encrypted, AESUtil.isExperience(request.shopId))) + Constant.MSG_DELIMITER)
        return true
    }

    private inner class Handler : SimpleChannelInboundHandler<String>() {
        override fun channelRead0(ctx: ChannelHandlerContext, msg: String) {
            // A frame that fails to decode, decrypt or parse is dropped silently; any request
            // waiting for it then ends by timeout.
            val frame = GsonUtil.fromJson<RequestData>(msg, RequestData::class.java) ?: return
            val json = AESUtil.decrypt(frame.data, Constant.AES_KEY)?.let { JsonParser.parseString(it) } ?: return
            val head = GsonUtil.fromJson<ResponseProtocol<JsonElement>>(json, ResponseProtocol::class.java) ?: return
            // Removing the entry makes the answer and the timeout exclusive; a requestId with no
            // entry, for example one already timed out, is dropped.
            val target = head.requestId.let { if (it.isNullOrEmpty()) longCallback else pending.remove(it) } ?: return
            @Suppress("UNCHECKED_CAST")
            val callback = target.callback as NetCallback<Any?>
            val response = GsonUtil.fromJson<Any>(json, target.type)
            if (response == null) {
                callback.onFail(IllegalStateException("Bad response ${head.label}"))
            } else {
                callback.onResult(response)
                // onComplete follows only a successful parse, never onFail.
                callback.onComplete()
            }
            // 推送回执
            if (head.requestId.isNullOrEmpty() && head.qos != null && head.qos != MessageQos.AtMostOnce) {
                // Sent even when the typed parse above failed; a missing messageId goes out as an
                // empty string.
                write(ctx.channel(), RequestProtocol().apply {
                    label = Constant.LABEL_MESSAGE_PUSH_ACK
                    isKeep = true
                    params = hashMapOf(Constant.PARAM_DATA to (head.messageId ?: ""))
                })
            }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            super.channelInactive(ctx)
            // Only the push callback hears of the close; requests in pending wait for their
            // timeouts.
            longCallback?.callback?.onFail(IllegalStateException("Connection closed"))
        }

        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            ctx.close()
        }
    }

    companion object {
        private const val TIMEOUT_SECONDS = 10L

        @Volatile
        private var mInstance: NetClient? = null

        @JvmStatic
        fun getInstance(): NetClient {
            return mInstance ?: synchronized(NetClient::class.java) {
                mInstance ?: NetClient().also { mInstance = it }
            }
        }

        /**
         * The T of the callback's NetCallback<T>, e.g. ResponseProtocol<MerchantInfoBean>.
         */
        private fun responseType(callback: NetCallback<*>): Type {
            // Walks up the superclasses and takes the first directly implemented NetCallback<X>;
            // NetCallback reached only through another interface is not found, and a class
            // declared with NetCallback<T> yields the type variable T.
            var cls: Class<*>? = callback.javaClass
            while (cls != null) {
                cls.genericInterfaces.forEach {
                    if (it is ParameterizedType && it.rawType == NetCallback::class.java) {
                        return it.actualTypeArguments[0]
                    }
                }
                cls = cls.superclass
            }
            return ResponseProtocol::class.java
        }
    }
}
