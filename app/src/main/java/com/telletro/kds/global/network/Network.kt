/*
 * Links one account to the POS host over a persistent, delimiter-framed string socket and turns
 * calls from the other account parts into labelled requests. Each request is built with
 * RequestProtocolBuilder and stamped by globalParams with the shop, device and optional user
 * parameters. send then hands it to PersistentClient together with a 20 second timeout job on an
 * IO scope. Pairing is done by checkServerIp and then checkPinCode. The first switches the server
 * IP and stores the host's shop in HttpConstants. The second stores the account, marks the PIN as
 * checked and starts printer and order refresh. Connection loss goes through onPostNetworkError
 * and checkConnection, which call Reconnector only for a PIN-checked device whose client still
 * wants auto reconnect.
 */
package com.telletro.kds.global.network

import com.evrivex.clientlib.Constant
import com.evrivex.clientlib.MessageSubscribe
import com.evrivex.clientlib.RequestProtocolBuilder
import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.MerchantInfoBean
import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.data.entity.AccountEntity
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.data.entity.KdsProcessOp
import com.telletro.kds.data.entity.LanguageDetailVO
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderBeanList
import com.telletro.kds.global.common.bean.RequestCheckServer
import com.telletro.kds.global.common.types.NetResult
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.AccountInstance
import com.telletro.kds.transfer.http.HttpConstants
import com.telletro.kds.util.DeviceUtils
import com.telletro.kds.util.log.LocalLog
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.EventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.DelimiterBasedFrameDecoder
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder
import io.netty.handler.timeout.IdleStateHandler
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The account's link to the POS host: the persistent connection, its reconnector, and the
 * requests the other parts of the account make.
 */
class Network(override val accountInstance: AccountInstance) : AccountContext {

    override val TAG: String by lazy { "Network" }

    /**
     * Both the persistent client and the reconnector receive this Network while it is still being
     * constructed inside AccountInstance's initializer.
     */
    val persistent: PersistentClient = PersistentClient(this)

    val reconnector: Reconnector = Reconnector(this)

    /**
     * The scope is built on the first send. SupervisorJob keeps one failed timeout job from
     * cancelling the others, and the handler logs any uncaught exception from these jobs.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            LocalLog.e(TAG, "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}")
        })
    }

    /**
     * Of the connection parts, only the persistent client receives the init and cleanup calls.
     */
    override fun postInit() {
        persistent.postInit()
    }

    override fun cleanup() {
        persistent.cleanup()
    }

    /**
     * The device network changed: reconnect a paired device that lost its host.
     */
    fun checkConnection() {
        // All three must hold: the client wants auto reconnect, the device has passed the PIN
        // check, and there is no live connection. An unpaired device is never reconnected from
        // here.
        if (persistent.shouldAutoReconnect && account().isPinChecked && !persistent.isConnected()) {
            reconnector.checkNetworkOnline()
        }
    }

    /**
     * The connection failed or was lost. A paired device that was not disconnected on purpose
     * shows the loss and starts reconnecting.
     */
    fun onPostNetworkError() {
        // The connecting flag is cleared on every error, whether or not reconnection follows.
        settings().setConnecting(false)
        if (persistent.shouldAutoReconnect && account().isPinChecked) {
            // Disconnect is posted before reconnection starts, so listeners learn of the loss
            // first.
            sendEvent(KitEvent.Disconnect)
            reconnector.checkNetworkOnline()
        }
    }

    /**
     * Connects to [ip] and asks the host for its shop; [callback] gets a [NetResult] code and the shop.
     */
    fun checkServerIp(
        ip: String,
        isKeep: Boolean,
        subscribes: List<MessageSubscribe>,
        callback: (code: Int, shop: MerchantInfoBean?) -> Unit,
    ) {
        // The IP is switched before the request is sent, so the check runs against the new host.
        // Nothing here switches it back when the check fails.
        persistent.changeServerIp(ip)
        // withWorker false leaves the user id out of this request.
        val builder = RequestProtocolBuilder<MerchantInfoBean>()
            .label(Constant.LABEL_CHECK_SERVER)
            .isKeep(isKeep)
            .putParam(Constant.PARAM_DATA, GsonUtil.jsonToString(RequestCheckServer(MessageSubscribe.Subscribes(subscribes))))
            .type(responseType<MerchantInfoBean>())
            .globalParams(this, withWorker = false)
        send(builder) { response, error ->
            val shop = response?.data
            // A transport error, a timeout, a non-success answer and a success without a shop all
            // give the same CONNECTION_FAILED result.
            if (error != null || response == null || !response.isSuccess || shop == null) {
                LocalLog.i(TAG, "check server $ip failed: ${response?.code} ${error?.message}")
                callback(NetResult.CONNECTION_FAILED, null)
            } else {
                // HttpConstants is updated only after a successful check; globalParams reads
                // HttpConstants.SHOP_ID when settings hold no shop id.
                HttpConstants.update(shop)
                callback(NetResult.SUCCESS, shop)
            }
        }
    }

    /**
     * Pairs the device with the shop user of [pinCode]; on success the printers and orders are
     * loaded.
     */
    fun checkPinCode(pinCode: String, callback: (code: Int) -> Unit) {
        // Like the server check, this request carries no user id.
        val builder = RequestProtocolBuilder<AccountEntity>()
            .label(Constant.LABEL_CHECK_USER)
            .putParam("pin_code", pinCode)
            .type(responseType<AccountEntity>())
            .globalParams(this, withWorker = false)
        send(builder) { response, error ->
            when {
                // A transport error or timeout gives CONNECTION_FAILED, while any answer from the
                // host that is not a success gives PIN_CODE_ERROR, so callers can tell the two
                // apart.
                error != null || response == null -> callback(NetResult.CONNECTION_FAILED)
                !response.isSuccess -> callback(NetResult.PIN_CODE_ERROR)
                else -> {
                    // Refresh starts only after the account is passed to settings and the PIN is
                    // marked checked. checkConnection and onPostNetworkError reconnect only once
                    // that mark is set.
                    settings().dispatchAccountInfo(response.data)
                    account().enablePinCodeChecked()
                    printers().startRefresh()
                    orders().startRefresh()
                    callback(NetResult.SUCCESS)
                }
            }
        }
    }

    /**
     * The processing and history lists differ only in their label; both go through requestList.
     */
    fun requestListProcessing(
        schemeId: String?, offset: Int, limit: Int, types: List<OrderTypeEnum>,
        callback: (ResponseProtocol<KdsOrderBeanList>?, Throwable?) -> Unit,
    ) = requestList(Constant.LABEL_KDS_LIST_PROCESSING, schemeId, offset, limit, types, callback)

    fun requestListHistory(
        schemeId: String?, offset: Int, limit: Int, types: List<OrderTypeEnum>,
        callback: (ResponseProtocol<KdsOrderBeanList>?, Throwable?) -> Unit,
    ) = requestList(Constant.LABEL_KDS_LIST_HISTORY, schemeId, offset, limit, types, callback)

    private fun requestList(
        label: String, schemeId: String?, offset: Int, limit: Int, types: List<OrderTypeEnum>,
        callback: (ResponseProtocol<KdsOrderBeanList>?, Throwable?) -> Unit,
    ) {
        // Offset and limit are sent as strings. types become a comma list of their numeric codes,
        // so two types with codes 1 and 3 give "1,3", and an empty list gives "".
        val builder = RequestProtocolBuilder<KdsOrderBeanList>()
            .label(label)
            .putParam(Constant.PARAM_PRINT_SCHEME_ID, schemeId)
            .putParam(Constant.PARAM_OFFSET, offset.toString())
            .putParam(Constant.PARAM_LIMIT, limit.toString())
            .putParam(Constant.PARAM_TYPE, types.joinToString(",") { it.type.toString() })
            .type(responseType<KdsOrderBeanList>())
            .globalParams(this)
        send(builder, callback)
    }

    /**
     * Process and undo share requestOp; the whole op is sent as JSON under PARAM_DATA.
     */
    fun requestProcess(op: KdsProcessOp, callback: (ResponseProtocol<KdsOrderBean>?, Throwable?) -> Unit) =
        requestOp(Constant.LABEL_ORDER_KDS_PROCESS, op, callback)

    fun requestUndoProcess(op: KdsProcessOp, callback: (ResponseProtocol<KdsOrderBean>?, Throwable?) -> Unit) =
        requestOp(Constant.LABEL_ORDER_KDS_UNDO_PROCESS, op, callback)

    private fun requestOp(label: String, op: KdsProcessOp, callback: (ResponseProtocol<KdsOrderBean>?, Throwable?) -> Unit) {
        val builder = RequestProtocolBuilder<KdsOrderBean>()
            .label(label)
            .putParam(Constant.PARAM_DATA, GsonUtil.jsonToString(op))
            .type(responseType<KdsOrderBean>())
            .globalParams(this)
        send(builder, callback)
    }

    /**
     * The scheme id is not a parameter here: it is read from the settings' current
     * filterPrinterSchemeId value at call time.
     */
    fun requestRecallOrder(orderId: String, opId: String, callback: (ResponseProtocol<KdsOrderBean>?, Throwable?) -> Unit) {
        val builder = RequestProtocolBuilder<KdsOrderBean>()
            .label(Constant.LABEL_ORDER_KDS_ORDER_RECALL)
            .putParam(Constant.PARAM_ORDER_ID, orderId)
            .putParam(Constant.PARAM_OP_ID, opId)
            .putParam(Constant.PARAM_PRINT_SCHEME_ID, settings().filterPrinterSchemeId.value)
            .type(responseType<KdsOrderBean>())
            .globalParams(this)
        send(builder, callback)
    }

    fun getMerchantKitchenPrintSchemes(callback: (ResponseProtocol<List<PrintSchemeEntity>>?, Throwable?) -> Unit) {
        val builder = RequestProtocolBuilder<List<PrintSchemeEntity>>()
            .label(Constant.LABEL_KDS_PRINTER_SCHEMES)
            .type(responseType<List<PrintSchemeEntity>>())
            .globalParams(this)
        send(builder, callback)
    }

    /**
     * Asks for the print range filter of one scheme, by its id.
     */
    fun getMerchantKitchenPrintRanges(schemeId: String, callback: (ResponseProtocol<KdsPrintRangeFilter>?, Throwable?) -> Unit) {
        val builder = RequestProtocolBuilder<KdsPrintRangeFilter>()
            .label(Constant.LABEL_KDS_PRINT_RANGES)
            .putParam(Constant.PARAM_PRINT_SCHEME_ID, schemeId)
            .type(responseType<KdsPrintRangeFilter>())
            .globalParams(this)
        send(builder, callback)
    }

    fun getMerchantLanguageSettings(callback: (ResponseProtocol<List<MerchantLanguageSettingEntity>>?, Throwable?) -> Unit) {
        val builder = RequestProtocolBuilder<List<MerchantLanguageSettingEntity>>()
            .label(Constant.LABEL_SHOP_GET_LANGUAGE_SETTINGS)
            .type(responseType<List<MerchantLanguageSettingEntity>>())
            .globalParams(this)
        send(builder, callback)
    }

    /**
     * ids are joined with commas, so ["a", "b"] is sent as "a,b".
     */
    fun getMerchantOrderTypeLanguageSettings(ids: List<String>, callback: (ResponseProtocol<LanguageDetailVO>?, Throwable?) -> Unit) {
        val builder = RequestProtocolBuilder<LanguageDetailVO>()
            .label(Constant.LABEL_SHOP_GET_LANGUAGE_DETAILS)
            .putParam(Constant.PARAM_ID_LIST, ids.joinToString(","))
            .type(responseType<LanguageDetailVO>())
            .globalParams(this)
        send(builder, callback)
    }

    /**
     * Hands the request to the persistent connection; an unanswered request fails after
     * [REQUEST_TIMEOUT].
     */
    private fun <T> send(builder: RequestProtocolBuilder<T>, callback: (ResponseProtocol<T>?, Throwable?) -> Unit) {
        // The built request, its full response type for parsing, and the callback travel together
        // in one RequestInfo.
        val info = PersistentClient.RequestInfo(builder.build(), builder.type, callback)
        // The job is attached to info before persistent.send, so it already exists when an answer
        // arrives. If nothing cancels it, info.response is called with a TimeoutException after
        // 20,000 ms.
        info.jobTimeout = scope.launch {
            delay(REQUEST_TIMEOUT)
            info.response(TAG, TimeoutException("Timeout"))
        }
        persistent.send(info)
    }

    /**
     * Reified T inside an anonymous TypeToken subclass keeps the full generic type, for example
     * ResponseProtocol<List<PrintSchemeEntity>>, so Gson can parse the nested data.
     */
    private inline fun <reified T> responseType(): Type = object : TypeToken<ResponseProtocol<T>>() {}.type

    companion object {
        /**
         * 20 * 1000 = 20,000 ms per request.
         */
        private const val REQUEST_TIMEOUT = 20 * 1000L

        /**
         * Frames are strings ending in [Constant.MSG_DELIMITER]; a kept connection also gets an
         * idle handler (writer idle: heartbeat, reader idle: timeout).
         */
        fun getBootStrap(group: EventLoopGroup, keep: Boolean, handler: ChannelHandler): Bootstrap {
            // A connection attempt fails after 5,000 ms. SO_KEEPALIVE follows keep, and
            // TCP_NODELAY sends small frames without Nagle delay.
            return Bootstrap()
                .group(group)
                .channel(NioSocketChannel::class.java)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, keep)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(object : ChannelInitializer<SocketChannel>() {
                    override fun initChannel(ch: SocketChannel) {
                        if (keep) {
                            // The reader idle time is 40 s and the writer idle time is 10 s; 0
                            // turns off the all-idle event. The handler is added first, so it sees
                            // raw traffic before framing.
                            ch.pipeline().addLast(IdleStateHandler(40, 10, 0, TimeUnit.SECONDS))
                        }
                        // Inbound bytes are split at the delimiter, which the decoder strips by
                        // default, and each frame is then decoded as UTF-8. Outbound strings are
                        // only encoded, so the delimiter is not appended here.
                        ch.pipeline()
                            .addLast(DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, Unpooled.copiedBuffer(Constant.MSG_DELIMITER, Charsets.UTF_8)))
                            .addLast(StringDecoder(Charsets.UTF_8))
                            .addLast(StringEncoder(Charsets.UTF_8))
                            .addLast(handler)
                    }
                })
        }

        /**
         * 16 * 1024 * 1024 = 16,777,216 bytes. Inbound data that passes this length without a
         * delimiter makes the decoder throw TooLongFrameException.
         */
        private const val MAX_FRAME_LENGTH = 16 * 1024 * 1024

        /**
         * The parameters every request carries: shop, device serial and name, device group and,
         * [withWorker], the paired user.
         */
        fun <T> RequestProtocolBuilder<T>.globalParams(context: AccountContext, withWorker: Boolean = true): RequestProtocolBuilder<T> {
            val settings = context.settings()
            // A null or empty stored shop id falls back to HttpConstants.SHOP_ID.
            request.shopId = settings.getShopId().takeIf { !it.isNullOrEmpty() } ?: HttpConstants.SHOP_ID
            putParam(Constant.PARAM_MSN, DeviceUtils.getSN())
            // The saved device name is used first; an empty one is replaced by the system device
            // name.
            putParam("client_name", settings.deviceName.value.ifEmpty { DeviceUtils.getDeviceName() })
            // An empty group id is passed as null.
            putParam(Constant.PARAM_KDS_DEVICE_GROUP_ID, settings.deviceOpGroupId.value.takeIf { it.isNotEmpty() })
            if (withWorker) {
                // Before pairing, accountInfo may be null, and then a null user id is passed.
                putParam(Constant.PARAM_USER_ID, settings.accountInfo()?.id)
            }
            return this
        }
    }
}
