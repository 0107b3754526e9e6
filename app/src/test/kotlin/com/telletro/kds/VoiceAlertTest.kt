package com.telletro.kds

import androidx.media3.common.MediaItem
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.global.kit
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 10: a new order pushed while voice notification is on plays the new-order tone from the app's assets. */
@RunWith(RobolectricTestRunner::class)
class VoiceAlertTest : KdsTest() {
    /** Home's order view model, as the EventBus holds it (it subscribes itself). */
    private fun homeOrders(): HomeOrderViewModel =
        EventBus.getDefault().field<Map<Any, *>>("typesBySubscriber").keys.filterIsInstance<HomeOrderViewModel>().single()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        var c: Class<*>? = javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
            c = c.superclass
        }
        error("no field $name in $javaClass")
    }

    @Test
    fun newOrderPlaysItsTone() {
        startHost(); startApp()
        pairToHome()
        app.waitForText("1007", 15_000)
        // notification comes on 5 s after the first merge
        app.waitFor("voice notification on", 15_000) { kit().account().settings.isVoiceNotification.value }

        host!!.command("add " + File("src/test/resources/orders/new-orders.json").absolutePath)
        app.waitForText("2001")
        val player = homeOrders().audioQueueManager.field<Lazy<Any>>("exoPlayer\$delegate").value
        app.waitFor("the new-order tone") { player.field<MediaItem?>("mediaItem") != null && player.field<Boolean>("playWhenReady") }
        val uri = player.field<MediaItem>("mediaItem").uri.toString()
        assertEquals("asset:///new_order_voice.mp3", uri)
        app.activity.assets.open(uri.removePrefix("asset:///")).use { assert(it.read() >= 0) }
    }
}
