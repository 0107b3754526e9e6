package com.telletro.kds

import android.provider.Settings
import com.telletro.kds.host.PosHost
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Base of the tests that start the app: the device's ANDROID_ID (Robolectric leaves it empty), the POS host stand-in
 * in-process on the app's port with the shipped sample data, and the app from MainActivity.
 */
abstract class KdsTest {
    protected var host: PosHost? = null
    protected lateinit var app: AppDriver

    @Before
    fun seedDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "KDS-TEST-0001")
    }

    protected fun startHost(): PosHost = PosHost(sampleData, 35908).start().also { host = it }

    protected fun startApp(): AppDriver = AppDriver().also { app = it; it.advance(300) }

    /** Types [ip] on the ConnectionHost keypad and connects. */
    protected fun connect(ip: String = "127.0.0.1") {
        app.waitForText(app.string(R.string.link_host))
        ip.forEach { app.tapText(it.toString()) }
        app.tapText(app.string(R.string.link_host_btn))
    }

    @After
    fun stopAll() {
        if (this::app.isInitialized) runCatching { app.close() }
        host?.stop()
    }

    companion object {
        val sampleData = File("../stubs/host/sample-host.json")
    }
}
