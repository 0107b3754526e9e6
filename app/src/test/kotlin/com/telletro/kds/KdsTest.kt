package com.telletro.kds

import com.telletro.kds.host.PosHost
import org.junit.After
import java.io.File

/**
 * Base of the tests that start the app: the POS host stand-in
 * in-process on the app's port with the shipped sample data, and the app from MainActivity.
 */
abstract class KdsTest {
    protected var host: PosHost? = null
    protected lateinit var app: AppDriver

    protected fun startHost(): PosHost = PosHost(sampleData, 35908, hostIp).start().also { host = it }

    protected fun startApp(): AppDriver = AppDriver().also { app = it; it.advance(300) }

    /** Types [ip] on the ConnectionHost keypad and connects. */
    protected fun connect(ip: String = hostIp) {
        app.waitForText(app.string(R.string.link_host))
        ip.forEach { app.tapText(it.toString()) }
        app.tapText(app.string(R.string.link_host_btn))
    }

    /** Pairs a new install with the host and reaches Home: ConnectionHost, PIN, device name and print scheme. */
    protected fun pairToHome(scheme: String = "Hot Kitchen") {
        connect()
        enterPin()
        app.waitForText(app.string(R.string.device_initialization_text), 15_000)
        app.type("Kitchen 1")
        app.tapText(app.string(R.string.print_scheme_text))
        app.waitForText(scheme)
        app.tapText(scheme)
        app.advance(1000) // the chosen scheme comes back before Enter is enabled
        app.tapText(app.string(R.string.enter_main_interface_text))
        app.waitForText(app.string(R.string.processing_text), exact = false)
        app.advance(1500) // Home's first frames settle before its top bar takes taps
    }

    /** Types the shop's PIN once PinCode shows. */
    protected fun enterPin() {
        app.waitForText(app.string(R.string.pin_code_hint))
        app.advance(1500) // PinCode lays out its PIN slots from the host's answer a little after it shows
        PIN.forEach { app.tapText(it.toString()); app.advance(300) }
    }

    /** The host's kdsState of order [no] (0 open, 10 started, 20 done). */
    protected fun hostState(no: String) =
        host!!.command("list").lines().first { it.startsWith("$no ") }.substringAfter("kdsState ").substringBefore(" ").toInt()

    @After
    fun stopAll() {
        if (this::app.isInitialized) runCatching { app.close() }
        host?.stop()
    }

    companion object {
        const val PIN = "1234"
        val sampleData = File("../stubs/host/sample-host.json")
        /** The loopback address the host stand-in listens on (another one lets test runs share the machine). */
        val hostIp: String = System.getProperty("kds.test.hostIp", "127.0.0.1")
    }
}
