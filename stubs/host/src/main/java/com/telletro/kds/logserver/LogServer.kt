/*
 * Stand-in for the remote log server that the app's log library (com.telletro.log, LogReport)
 * uploads its stored log records to. It takes the upload at the path the app's HttpApi names
 * (POST log/upload, body: JSON array of LogEntity {id, level, tag, msg}), keeps every record in
 * memory for tests, prints it and appends it to a file as one JSON line, and answers with the
 * shape the app reads (LogResponse: {"code": 200, "msg": ...}; code 200 = taken).
 *
 * Point the app at it with the Java system property kds.log.baseUrl=http://127.0.0.1:<port>/
 * (the app's own URL stays the default when the property is not set).
 */
package com.telletro.kds.logserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class LogServer(private val recordFile: File? = null) {

    private val gson = Gson()

    private var server: HttpServer? = null

    private val records = CopyOnWriteArrayList<JsonObject>()

    /** Port the server listens on; 0 until started. */
    var port: Int = 0
        private set

    /** Base URL to hand to the app (value of kds.log.baseUrl). */
    val baseUrl: String
        get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/"

    /**
     * Starts listening on the loopback address; port 0 picks a free port. Returns the port.
     */
    @Synchronized
    fun start(port: Int = 0): Int {
        check(server == null) { "log server already started" }
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext(UPLOAD_PATH, ::handleUpload)
        httpServer.executor = Executors.newSingleThreadExecutor { r -> Thread(r, "log-server").apply { isDaemon = true } }
        httpServer.start()
        server = httpServer
        this.port = httpServer.address.port
        return this.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Every record received so far, oldest first. */
    fun received(): List<JsonObject> = records.toList()

    private fun handleUpload(exchange: HttpExchange) {
        exchange.use {
            if (exchange.requestMethod != "POST" || exchange.requestURI.path != UPLOAD_PATH) {
                answer(exchange, 404, 404, "no such endpoint: ${exchange.requestMethod} ${exchange.requestURI.path}")
                return
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val batch: JsonArray = try {
                JsonParser.parseString(body).asJsonArray
            } catch (e: Exception) {
                answer(exchange, 400, 400, "body is not a JSON array of log records: ${e.message}")
                return
            }
            val taken = batch.filter { it.isJsonObject }.map { it.asJsonObject }
            if (taken.size != batch.size()) {
                answer(exchange, 400, 400, "every element must be a log record object")
                return
            }
            taken.forEach(::keep)
            answer(exchange, 200, SUCCESS_CODE, "success: ${taken.size} records")
        }
    }

    private fun keep(record: JsonObject) {
        records.add(record)
        val msg = record.getAsJsonObject("msg")
        println(
            "[log-server] level=${record.get("level")} tag=${record.get("tag")?.asStringOrNull()}" +
                " module=${msg?.get("module")?.asStringOrNull()} title=${msg?.get("title")?.asStringOrNull()}" +
                " content=${msg?.get("content")?.asStringOrNull()}"
        )
        recordFile?.let { file ->
            synchronized(this) {
                file.absoluteFile.parentFile?.mkdirs()
                file.appendText(gson.toJson(record) + "\n")
            }
        }
    }

    private fun answer(exchange: HttpExchange, status: Int, code: Int, msg: String) {
        val bytes = gson.toJson(mapOf("code" to code, "msg" to msg)).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun com.google.gson.JsonElement.asStringOrNull(): String? = if (isJsonNull) null else asString

    companion object {
        /** HttpApi.UPLOAD_PATH of the app, under the base URL's root. */
        const val UPLOAD_PATH = "/log/upload"

        /** LogResponse.SUCCESS_CODE of the app. */
        const val SUCCESS_CODE = 200

        /**
         * Usage: LogServer [port] [record file]. Defaults: port 8090, file log-server-records.jsonl.
         * Runs until the line "stop" is typed; with standard input closed it serves until the process is ended.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8090
            val file = File(args.getOrNull(1) ?: "log-server-records.jsonl")
            val server = LogServer(file)
            server.start(port)
            println("[log-server] listening on ${server.baseUrl} (POST ${UPLOAD_PATH.removePrefix("/")}), records -> ${file.absolutePath}")
            println("[log-server] start the app with -Dkds.log.baseUrl=${server.baseUrl}")
            while (true) {
                val line = readlnOrNull() ?: break
                if (line.trim() == "stop") return server.stop()
            }
            // standard input closed: keep serving until the process is ended
            Thread.currentThread().join()
        }
    }
}
