/*
 * Stand-in for the POS host (the shop's cash register server) that the KDS app pairs with over the
 * local network. It speaks the app's host protocol (see global/network in the app):
 *  - TCP, frames are strings ending in "$-&";
 *  - a frame is the Gson JSON of RequestData {data, experience}, where data is the AES text of a
 *    RequestProtocol (request) or ResponseProtocol (answer or push); the same envelope both ways;
 *  - AES/CBC/PKCS5Padding, key = UTF-8 bytes of the key text, random 16-byte IV in front of the
 *    cipher text, the whole Base64 (standard, no line breaks), text UTF-8.
 * The few protocol lines it needs (the AES helper, the key, the delimiter, the key prefix of the
 * order-type names) are copied from the app's com.evrivex.clientlib (Constant, AESUtil,
 * LanguageKeyTypeEnum), because this module has only kotlin-stdlib, Gson and Netty.
 *
 * State (shop with name, id and PIN, print schemes and ranges, language settings with order-type
 * names, orders) is loaded from a JSON file and kept in memory; see sample-host.json. Orders are
 * kept as JSON objects with the field names of the app's KdsOrderBean / KdsOrderItemBean /
 * KdsOrderItemAttrBean.
 *
 * Run (from stubs/host): mvn -q compile exec:java -Dexec.mainClass=com.telletro.kds.host.PosHostKt
 *     -Dexec.args="sample-host.json [port]"   (port 35908 by default; PIN of the sample shop: 1234)
 * In tests: PosHost(file, port).start() ... command("remove") ... stop().
 * Commands on standard input: see [PosHost.command] (help prints them).
 */
package com.telletro.kds.host

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.netty.bootstrap.ServerBootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.group.DefaultChannelGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.DelimiterBasedFrameDecoder
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder
import io.netty.util.AttributeKey
import io.netty.util.concurrent.GlobalEventExecutor
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES of the frames, as the app's com.evrivex.clientlib.util.AESUtil does it. */
object HostAes {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private val random = SecureRandom()

    fun encrypt(text: String, key: String): String {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    fun decrypt(text: String, key: String): String? = try {
        val bytes = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(bytes, 0, 16))
        String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    } catch (t: Throwable) {
        null
    }
}

class PosHost(private val dataFile: File, val port: Int = DEFAULT_PORT, val address: String = "127.0.0.1") {

    companion object {
        const val DEFAULT_PORT = 35908

        /** Constant.MSG_DELIMITER */
        const val DELIMITER = "$-&"

        /** Constant.AES_KEY, and the fixed key of the demo shop (PersistentClient). */
        const val AES_KEY = "AES_KEY_16_CHARS"
        const val AES_KEY_EXPERIENCE = "AES_KEY_16_BYTES"

        /** LanguageKeyTypeEnum.DINING_STYLE.type */
        const val KEY_DINING_STYLE = "dingStyle"

        // KdsStateEnum
        const val STATE_NONE = 0
        const val STATE_PROCESSING = 10
        const val STATE_PROCESSED = 20

        /** OrderStatusEnum.CANCELED */
        const val STATUS_CANCELED = 10

        // MessageQos ordinals
        const val QOS_AT_MOST_ONCE = 0
        const val QOS_AT_LEAST_ONCE = 1

        const val CODE_SUCCESS = 1
        const val CODE_FAIL = 0
        const val CODE_REMOVED = -99

        private val CLIENT = AttributeKey.valueOf<Client>("kds.client")
    }

    private val gson: Gson = GsonBuilder().serializeNulls().create()

    /** One connected device. */
    private class Client(val channel: Channel) {
        @Volatile var key: String = AES_KEY
        @Volatile var experience = false
        @Volatile var msn: String? = null
        @Volatile var groupId: String? = null
        /** messageId of the device's last heartbeat (label_keep) */
        @Volatile var lastKeepId: String? = null
        /** push code -> qos the device subscribed with; null: no subscription list sent. */
        @Volatile var subscribes: Map<Int, Int>? = null
    }

    // <editor-fold desc="state">
    private val lock = Any()
    private lateinit var shop: JsonObject
    private lateinit var account: JsonObject
    private var printSchemes = JsonArray()
    private var printRanges = JsonObject()
    private var languageSettings = JsonArray()
    private var orderTypeNames = JsonObject()
    private val orders = mutableListOf<JsonObject>()

    /** Serial numbers of the devices removed from the shop (answered with -99 until paired again). */
    private val removedDevices = ConcurrentHashMap.newKeySet<String>()

    private var lastTime = 0L

    /** A strictly rising clock, so each change is newer than the copy the device holds. */
    private fun now(): Long = synchronized(lock) {
        lastTime = maxOf(System.currentTimeMillis(), lastTime + 1)
        lastTime
    }
    // </editor-fold>

    private var boss: NioEventLoopGroup? = null
    private var workers: NioEventLoopGroup? = null
    private val channels = DefaultChannelGroup(GlobalEventExecutor.INSTANCE)

    init {
        load()
    }

    private fun load() {
        val root = JsonParser.parseString(dataFile.readText()).asJsonObject
        synchronized(lock) {
            shop = root.obj("shop") ?: error("no shop in $dataFile")
            account = root.obj("account") ?: JsonObject().apply {
                addProperty("id", "1"); addProperty("name", "Kitchen")
            }
            printSchemes = root.array("printSchemes") ?: JsonArray()
            printRanges = root.obj("printRanges") ?: JsonObject()
            languageSettings = root.array("languageSettings") ?: JsonArray()
            orderTypeNames = root.obj("orderTypeNames") ?: JsonObject()
            orders.clear()
            root.array("orders")?.forEach { orders += prepareOrder(it.asJsonObject) }
        }
    }

    private val shopId: String get() = shop.get("shopId").asString

    /**
     * "minutesAgo" (sample files only) sets the order's times relative to now; ids the order lacks
     * are filled in.
     */
    private fun prepareOrder(order: JsonObject): JsonObject {
        val created = order.remove("minutesAgo")?.let { System.currentTimeMillis() - it.asLong * 60_000L }
            ?: order.get("terminalCreatedAt")?.asLong?.takeIf { it > 0 } ?: now()
        if (!order.has("orderId")) order.addProperty("orderId", UUID.randomUUID().toString())
        val orderId = order.get("orderId").asString
        order.addProperty("shopId", shopId)
        order.addProperty("terminalCreatedAt", created)
        if ((order.get("terminalUpdatedAt")?.asLong ?: 0L) < created) order.addProperty("terminalUpdatedAt", created)
        if ((order.get("kdsStartTime")?.asLong ?: 0L) == 0L) order.addProperty("kdsStartTime", created)
        // a part the sample gives as worked on was last worked on when the order came in
        val worked = listOf(order) + order.items() + order.items().flatMap { it.attrs() }
        worked.filter { it.int("kdsState") != STATE_NONE && !it.has("kdsUpdateTime") }.forEach { it.addProperty("kdsUpdateTime", created) }
        order.items().forEach { item ->
            item.addProperty("orderId", orderId)
            if (!item.has("oPId")) item.addProperty("oPId", UUID.randomUUID().toString())
            if (!item.has("saveStatus")) item.addProperty("saveStatus", 0)
            if (!item.has("kdsProcessedQuality")) item.addProperty("kdsProcessedQuality", -1.0)
            item.addProperty("terminalCreatedAt", created)
            item.attrs().forEach { attr ->
                attr.addProperty("orderId", orderId)
                attr.addProperty("oPId", item.get("oPId").asString)
                if (!attr.has("orderAttrId")) attr.addProperty("orderAttrId", UUID.randomUUID().toString())
                if (!attr.has("kdsProcessedQuality")) attr.addProperty("kdsProcessedQuality", -1.0)
            }
        }
        return order
    }

    // <editor-fold desc="server">
    @Synchronized
    fun start(): PosHost {
        if (boss != null) return this
        val b = NioEventLoopGroup(1)
        val w = NioEventLoopGroup(2)
        try {
            val channel = ServerBootstrap()
                .group(b, w)
                .channel(NioServerSocketChannel::class.java)
                .childHandler(object : ChannelInitializer<SocketChannel>() {
                    override fun initChannel(ch: SocketChannel) {
                        ch.pipeline()
                            .addLast(DelimiterBasedFrameDecoder(16 * 1024 * 1024, Unpooled.copiedBuffer(DELIMITER, Charsets.UTF_8)))
                            .addLast(StringDecoder(Charsets.UTF_8))
                            .addLast(StringEncoder(Charsets.UTF_8))
                            .addLast(FrameHandler())
                    }
                })
                .bind(address, port).sync().channel()
            channels.add(channel)
        } catch (t: Throwable) {
            b.shutdownGracefully(0, 0, TimeUnit.SECONDS)
            w.shutdownGracefully(0, 0, TimeUnit.SECONDS)
            throw t
        }
        boss = b
        workers = w
        // 心跳
        w.scheduleAtFixedRate({ push(1000, JsonNull.INSTANCE, QOS_AT_MOST_ONCE) }, 20, 20, TimeUnit.SECONDS)
        log("listening on $address:$port, shop ${shop.get("shopName")?.asString} ($shopId)")
        return this
    }

    @Synchronized
    fun stop() {
        channels.close().awaitUninterruptibly()
        boss?.shutdownGracefully(0, 1, TimeUnit.SECONDS)?.awaitUninterruptibly()
        workers?.shutdownGracefully(0, 1, TimeUnit.SECONDS)?.awaitUninterruptibly()
        boss = null
        workers = null
        log("stopped")
    }

    /** Number of devices connected now. */
    val connectedDevices: Int get() = clients().size

    private fun clients(): List<Client> = channels.mapNotNull { it.attr(CLIENT).get()?.takeIf { c -> c.channel.isActive } }

    private inner class FrameHandler : SimpleChannelInboundHandler<String>() {
        override fun channelActive(ctx: ChannelHandlerContext) {
            ctx.channel().attr(CLIENT).set(Client(ctx.channel()))
            channels.add(ctx.channel())
            log("device connected ${ctx.channel().remoteAddress()}")
            super.channelActive(ctx)
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            log("device disconnected ${ctx.channel().remoteAddress()}")
            super.channelInactive(ctx)
        }

        override fun channelRead0(ctx: ChannelHandlerContext, msg: String) {
            val client = ctx.channel().attr(CLIENT).get() ?: return
            val frame = runCatching { JsonParser.parseString(msg).asJsonObject }.getOrNull() ?: return
            val data = frame.get("data")?.takeIf { it.isJsonPrimitive }?.asString ?: return
            client.experience = frame.get("experience")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
            // The flag tells which key the device used.
            client.key = if (client.experience) AES_KEY_EXPERIENCE else AES_KEY
            val request = HostAes.decrypt(data, client.key)?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            if (request == null) {
                log("undecodable frame from ${ctx.channel().remoteAddress()}")
                return
            }
            val label = request.string("label") ?: ""
            val params = request.obj("params")?.entrySet()
                ?.associate { it.key to (if (it.value.isJsonNull) "" else it.value.asString) } ?: emptyMap()
            params["msn"]?.let { client.msn = it }
            params["device_group_id"]?.let { client.groupId = it }
            if (label == "label_keep") client.lastKeepId = request.string("messageId")
            if (label != "label_keep" && label != "message/push/ack") {
                log("<- $label ${params.filterKeys { it != "msn" && it != "client_name" }}")
            }
            val answer = try {
                handle(client, label, params)
            } catch (t: Throwable) {
                log("error on $label: $t")
                Answer(CODE_FAIL, t.message ?: "error")
            }
            answer ?: return
            send(client, JsonObject().apply {
                addProperty("code", answer.code)
                addProperty("msg", answer.msg)
                add("data", answer.data)
                addProperty("label", label)
                addProperty("requestId", request.string("messageId"))
                addProperty("messageId", UUID.randomUUID().toString())
                addProperty("responseTime", System.currentTimeMillis())
            })
            answer.after?.invoke()
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            log("connection error: ${cause.message}")
            ctx.close()
        }
    }

    private fun send(client: Client, protocol: JsonObject) {
        val frame = JsonObject().apply {
            addProperty("data", HostAes.encrypt(gson.toJson(protocol), client.key))
            addProperty("experience", client.experience)
        }
        client.channel.writeAndFlush(gson.toJson(frame) + DELIMITER)
    }

    /**
     * Sends a push to every connected device that subscribed to [code] (a device that sent no
     * subscription list gets every push).
     */
    private fun push(code: Int, data: JsonElement, qos: Int = QOS_AT_LEAST_ONCE) {
        for (client in clients()) {
            val subscribed = client.subscribes
            val clientQos = if (subscribed == null) qos else (subscribed[code] ?: continue).coerceAtMost(qos)
            send(client, JsonObject().apply {
                addProperty("code", code)
                add("data", data)
                addProperty("label", "message/push")
                addProperty("messageId", UUID.randomUUID().toString())
                addProperty("responseTime", System.currentTimeMillis())
                addProperty("qos", clientQos)
            })
        }
        if (code != 1000) log("-> push $code")
    }
    // </editor-fold>

    private class Answer(val code: Int, val msg: String, val data: JsonElement = JsonNull.INSTANCE, val after: (() -> Unit)? = null)

    private fun ok(data: JsonElement = JsonNull.INSTANCE, after: (() -> Unit)? = null) = Answer(CODE_SUCCESS, "success", data, after)

    /** Answers one request; null: no answer. */
    private fun handle(client: Client, label: String, params: Map<String, String>): Answer? = synchronized(lock) {
        when (label) {
            "check/server" -> {
                params["data"]?.let { json ->
                    runCatching {
                        val list = JsonParser.parseString(json).asJsonObject.obj("subscribes")?.array("subscribes")
                        client.subscribes = list?.associate {
                            val s = it.asJsonObject
                            s.get("code").asInt to (s.get("qos")?.asInt ?: QOS_AT_MOST_ONCE)
                        }
                    }
                }
                ok(merchantInfo())
            }

            "shop/check/user" -> {
                if (params["pin_code"] == shop.get("pin")?.asString) {
                    client.msn?.let { removedDevices.remove(it) }
                    ok(account)
                } else {
                    Answer(CODE_FAIL, "PIN code error")
                }
            }

            // 心跳: a removed device is told so
            "label_keep" -> if (client.msn != null && client.msn in removedDevices) {
                Answer(CODE_REMOVED, "device removed")
            } else {
                ok()
            }

            "message/push/ack" -> null

            "shop/kds/print/schemes" -> ok(printSchemes.deepCopy())

            "shop/kds/print/ranges" -> {
                val schemeId = params["print_scheme_id"] ?: ""
                ok(JsonObject().apply {
                    addProperty("schemeIds", schemeId)
                    add("ranges", printRanges.get(schemeId)?.deepCopy() ?: JsonArray())
                })
            }

            "shop/get/languageSettings" -> ok(languageSettings.deepCopy())

            "shop/get/languageDetails" -> {
                val ids = params["id_list"]?.split(",")?.map { it.trim() }?.toSet() ?: emptySet()
                val map = JsonObject()
                languageSettings.map { it.asJsonObject }.filter { it.get("id").asString in ids }.forEach { setting ->
                    val id = setting.get("id").asString
                    orderTypeNames.obj(setting.get("code").asString)?.entrySet()?.forEach { (serverType, name) ->
                        map.addProperty("${KEY_DINING_STYLE}_${id}_$serverType", name.asString)
                    }
                }
                ok(JsonObject().apply { add("keyLanguageMap", map) })
            }

            "order/kds/list/processing" -> ok(orderPage(params, processing = true))

            "order/kds/list/history" -> ok(orderPage(params, processing = false))

            "order/kds/process" -> processOrder(client, params, undo = false)

            "order/kds/undoProcess" -> processOrder(client, params, undo = true)

            "order/kds/order/recall" -> recallOrder(client, params)

            else -> Answer(CODE_FAIL, "unknown label $label")
        }
    }

    private fun merchantInfo() = JsonObject().apply {
        addProperty("msn", shop.get("msn")?.asString ?: "")
        addProperty("shopId", shopId)
        addProperty("shopName", shop.get("shopName")?.asString)
        addProperty("shopIcon", shop.get("shopIcon")?.asString)
        addProperty("pinCodeLength", shop.get("pin")?.asString?.length ?: 4)
    }

    // <editor-fold desc="orders">
    private fun JsonObject.array(name: String): JsonArray? = get(name)?.takeIf { it.isJsonArray }?.asJsonArray

    private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.items(): List<JsonObject> = array("items")?.map { it.asJsonObject } ?: emptyList()

    private fun JsonObject.attrs(): List<JsonObject> = array("attrs")?.map { it.asJsonObject } ?: emptyList()

    private fun JsonObject.int(name: String, default: Int = 0) = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: default

    private fun JsonObject.double(name: String, default: Double = 0.0) = get(name)?.takeIf { !it.isJsonNull }?.asDouble ?: default

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.doubleOrNull(name: String): Double? = get(name)?.takeIf { it.isJsonPrimitive }?.asDouble

    /** Dishes and attributes that take part in the kitchen work. */
    private fun JsonObject.live() = int("isDeleted") == 0 && int("dishType") == 0

    private fun isHistory(order: JsonObject) =
        order.int("kdsState") == STATE_PROCESSED || order.int("status") == STATUS_CANCELED || order.int("isDeleted") == 1

    private fun orderPage(params: Map<String, String>, processing: Boolean): JsonObject {
        val offset = params["offset"]?.toIntOrNull() ?: 0
        val limit = params["limit"]?.toIntOrNull() ?: 20
        val types = params["type"]?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.toSet()
        val list = orders
            .filter { isHistory(it) != processing }
            .filter { types == null || it.int("type", 1) in types }
            .sortedBy { it.get("terminalCreatedAt").asLong }
        return JsonObject().apply {
            add("orders", JsonArray().apply { list.drop(offset).take(limit).forEach { add(it.deepCopy()) } })
            addProperty("offset", offset)
            addProperty("limit", limit)
        }
    }

    private fun findOrder(id: String?): JsonObject? =
        orders.firstOrNull { it.get("orderId").asString == id || it.get("orderNo")?.asString == id }

    /** Total an attribute needs: its num for each portion of the dish (a weighed dish counts once). */
    private fun attrTotal(item: JsonObject, attr: JsonObject) =
        attr.double("num") * if (item.int("weightEnable") == 1) 1.0 else item.double("quantity")

    /**
     * Adds [quantity] portions done to a dish or attribute, up to its [total]; a part begun is
     * PROCESSED, done in full when its processed quantity reaches the total. 0 or less resets it.
     */
    private fun setProcessed(target: JsonObject, quantity: Double, total: Double, opId: String, time: Long, groupId: String?) {
        val state: Int
        if (quantity <= 0.0) {
            target.addProperty("kdsProcessedQuality", -1.0)
            state = STATE_NONE
            target.addProperty("kdsOpId", "")
        } else {
            target.addProperty("kdsProcessedQuality", minOf(maxOf(target.double("kdsProcessedQuality"), 0.0) + quantity, total))
            state = STATE_PROCESSED
            target.addProperty("kdsOpId", opId)
            if (target.get("kdsStartTime")?.asLong ?: 0L == 0L) target.addProperty("kdsStartTime", time)
        }
        target.addProperty("kdsState", state)
        target.addProperty("kdsUpdateTime", time)
        updateGroupState(target, groupId)
    }

    /** Keeps the per-device-group state (kdsGroupOpStates) of a group that works on the order. */
    private fun updateGroupState(target: JsonObject, groupId: String?) {
        if (groupId.isNullOrEmpty()) return
        val list = target.get("kdsGroupOpStates")?.takeIf { it.isJsonPrimitive }
            ?.let { JsonParser.parseString(it.asString).asJsonArray } ?: JsonArray()
        val entry = list.map { it.asJsonObject }.firstOrNull { it.get("groupId")?.asString == groupId }
            ?: JsonObject().also { it.addProperty("groupId", groupId); list.add(it) }
        entry.addProperty("kdsState", target.int("kdsState"))
        entry.addProperty("kdsOpId", target.get("kdsOpId")?.asString ?: "")
        target.get("kdsProcessedQuality")?.let { entry.add("kdsProcessedQuality", it) }
        target.get("kdsPrintSchemeRecalls")?.let { entry.add("kdsPrintSchemeRecalls", it) }
        target.addProperty("kdsGroupOpStates", gson.toJson(list))
    }

    /** The order is done when every live dish and attribute is done in full; it is working once any is started. */
    private fun updateOrderState(order: JsonObject, opId: String, time: Long, groupId: String?) {
        // each live part with the quantity that completes it
        val parts = order.items().filter { it.live() }.flatMap { item ->
            listOf(item to item.double("quantity")) + item.attrs().filter { it.live() }.map { it to attrTotal(item, it) }
        }
        val state = when {
            parts.isNotEmpty() && parts.all { (part, total) ->
                part.int("kdsState") == STATE_PROCESSED && part.double("kdsProcessedQuality") >= total
            } -> STATE_PROCESSED
            parts.any { (part, _) -> part.int("kdsState") != STATE_NONE } -> STATE_PROCESSING
            else -> STATE_NONE
        }
        order.addProperty("kdsState", state)
        order.addProperty("kdsOpId", if (state == STATE_NONE) "" else opId)
        order.addProperty("kdsUpdateTime", time)
        if (state == STATE_PROCESSED) order.addProperty("readyTime", time) else order.addProperty("readyTime", 0L)
        updateGroupState(order, groupId)
    }

    /**
     * order/kds/process and order/kds/undoProcess: param data is the app's KdsProcessOp. A process
     * (opType 20) carries the portions done now (null: leave as is); an undo resets its parts.
     */
    private fun processOrder(client: Client, params: Map<String, String>, undo: Boolean): Answer {
        val op = params["data"]?.let { JsonParser.parseString(it).asJsonObject } ?: return Answer(CODE_FAIL, "no operation")
        val order = findOrder(op.string("orderId")) ?: return Answer(CODE_FAIL, "order not found")
        if (order.int("status") == STATUS_CANCELED) return Answer(CODE_FAIL, "order canceled")
        val reset = undo || op.int("opType") != STATE_PROCESSED
        val groupId = op.string("deviceGroupId") ?: client.groupId
        val opId = UUID.randomUUID().toString()
        val time = now()
        for (opItem in op.array("items")?.map { it.asJsonObject } ?: emptyList()) {
            val itemId = opItem.string("OPId")
            val item = order.items().firstOrNull { it.get("oPId")?.asString == itemId } ?: return Answer(CODE_FAIL, "dish $itemId not found")
            if (!item.live()) continue
            opItem.doubleOrNull("quantity")?.let { quantity ->
                setProcessed(item, if (reset) 0.0 else quantity, item.double("quantity"), opId, time, groupId)
            }
            opItem.array("attrs")?.map { it.asJsonObject }?.forEach { opAttr ->
                val attrId = opAttr.string("OPId")
                val attr = item.attrs().firstOrNull { it.get("orderAttrId")?.asString == attrId }
                    ?: return Answer(CODE_FAIL, "attribute $attrId not found")
                if (!attr.live()) return@forEach
                opAttr.doubleOrNull("quantity")?.let { quantity ->
                    setProcessed(attr, if (reset) 0.0 else quantity, attrTotal(item, attr), opId, time, groupId)
                }
            }
        }
        updateOrderState(order, opId, time, groupId)
        log("order ${order.get("orderNo")?.asString} ${if (undo) "undone" else "processed"}: kdsState ${order.int("kdsState")}")
        val changed = order.deepCopy()
        return ok(changed) { push(3001, changed) }
    }

    /**
     * order/kds/order/recall: the dishes and attributes the operation op_id finished are open
     * again, so the order comes back to processing.
     */
    private fun recallOrder(client: Client, params: Map<String, String>): Answer {
        val order = findOrder(params["order_id"]) ?: return Answer(CODE_FAIL, "order not found")
        if (order.int("status") == STATUS_CANCELED) return Answer(CODE_FAIL, "order canceled")
        val opId = params["op_id"]
        val time = now()
        val groupId = params["device_group_id"] ?: client.groupId
        val parts = order.items().filter { it.live() }.flatMap { item -> listOf(item) + item.attrs().filter { it.live() } }
        parts.filter { !opId.isNullOrEmpty() && it.get("kdsOpId")?.asString == opId }.forEach { setProcessed(it, 0.0, 0.0, "", time, groupId) }
        params["print_scheme_id"]?.let { order.addProperty("kdsPrintSchemeRecalls", it) }
        val newOpId = UUID.randomUUID().toString()
        updateOrderState(order, newOpId, time, groupId)
        log("order ${order.get("orderNo")?.asString} recalled: kdsState ${order.int("kdsState")}")
        val changed = order.deepCopy()
        return ok(changed) { push(3001, changed) }
    }
    // </editor-fold>

    // <editor-fold desc="commands">
    /**
     * One typed command; returns what it did.
     *  add <file>            add the order(s) in a JSON file (an order or an array), push 3001
     *  cancel <orderId|No>   cancel an order, push 3001
     *  remove [msn]          remove the device(s) from the shop: label_keep answers -99
     *  settings [pin]        change the PIN (its length goes with it) and push 1012
     *  schemes [file]        replace the print schemes from a JSON file and push 3002
     *  languages [file]      replace the order-type names ({code: {type: name}}) and push 1019
     *  reload                push 1006 (orders changed, reload)
     *  list                  show the orders
     *  stop                  stop the host
     */
    fun command(line: String): String {
        val parts = line.trim().split(Regex("\\s+"), limit = 2)
        val arg = parts.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() }
        val result = when (parts[0].lowercase()) {
            "" -> ""
            "add" -> {
                arg ?: return "usage: add <file>"
                val element = JsonParser.parseString(File(arg).readText())
                val added = (if (element.isJsonArray) element.asJsonArray.map { it.asJsonObject } else listOf(element.asJsonObject))
                    .map { order ->
                        synchronized(lock) {
                            order.remove("orderId")?.takeIf { o -> findOrder(o.asString) == null }?.let { order.add("orderId", it) }
                            prepareOrder(order).also { orders += it }.deepCopy()
                        }
                    }
                added.forEach { push(3001, it) }
                "added ${added.joinToString { it.get("orderNo")?.asString ?: it.get("orderId").asString }}"
            }

            "cancel" -> {
                val changed = synchronized(lock) {
                    val order = findOrder(arg) ?: return "no order $arg"
                    order.addProperty("status", STATUS_CANCELED)
                    order.addProperty("terminalUpdatedAt", now())
                    order.addProperty("kdsUpdateTime", now())
                    order.deepCopy()
                }
                push(3001, changed)
                "canceled ${changed.get("orderNo")?.asString}"
            }

            "remove" -> {
                val targets = clients().filter { arg == null || it.msn == arg }
                targets.forEach { client ->
                    client.msn?.let { removedDevices += it }
                    // told at once, as the answer to its last heartbeat, and on each later one until
                    // paired again
                    send(client, JsonObject().apply {
                        addProperty("code", CODE_REMOVED)
                        addProperty("msg", "device removed")
                        addProperty("label", "label_keep")
                        addProperty("requestId", client.lastKeepId ?: UUID.randomUUID().toString())
                        addProperty("messageId", UUID.randomUUID().toString())
                        addProperty("responseTime", System.currentTimeMillis())
                    })
                }
                "removed ${targets.size} device(s)"
            }

            "settings" -> {
                val setting = synchronized(lock) {
                    arg?.let { shop.addProperty("pin", it) }
                    JsonObject().apply {
                        addProperty("merchantId", shopId)
                        addProperty("pinCodeLength", shop.get("pin")?.asString?.length ?: 4)
                        addProperty("businessTimeType", 0)
                    }
                }
                push(1012, setting)
                "pushed settings, pin length ${setting.get("pinCodeLength")}"
            }

            "schemes" -> {
                val list = synchronized(lock) {
                    arg?.let { printSchemes = JsonParser.parseString(File(it).readText()).asJsonArray }
                    printSchemes.deepCopy()
                }
                push(3002, list)
                "pushed ${list.size()} print scheme(s)"
            }

            "languages" -> {
                synchronized(lock) {
                    arg?.let { orderTypeNames = JsonParser.parseString(File(it).readText()).asJsonObject }
                }
                push(1019, JsonNull.INSTANCE)
                "pushed language change"
            }

            "reload" -> {
                push(1006, JsonNull.INSTANCE)
                "pushed reload"
            }

            "list" -> synchronized(lock) {
                orders.joinToString("\n") {
                    "${it.get("orderNo")?.asString} ${it.get("orderId").asString} type ${it.int("type")} " +
                        "kdsState ${it.int("kdsState")} status ${it.int("status")}"
                }
            }

            "stop" -> {
                stop()
                "stopped"
            }

            else -> "commands: add <file> | cancel <orderId|orderNo> | remove [msn] | settings [pin] | " +
                "schemes [file] | languages [file] | reload | list | stop"
        }
        return result
    }
    // </editor-fold>

    private fun log(text: String) {
        println("[PosHost] $text")
    }
}

fun main(args: Array<String>) {
    if (args.isEmpty()) {
        System.err.println("usage: PosHost <data.json> [port]")
        return
    }
    val host = PosHost(File(args[0]), args.getOrNull(1)?.toIntOrNull() ?: PosHost.DEFAULT_PORT).start()
    Runtime.getRuntime().addShutdownHook(Thread { host.stop() })
    while (true) {
        val line = readLine() ?: break
        println(host.command(line))
        if (line.trim().equals("stop", ignoreCase = true)) return
    }
    // standard input closed: keep serving until the process is ended
    Thread.currentThread().join()
}
