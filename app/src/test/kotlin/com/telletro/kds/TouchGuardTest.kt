package com.telletro.kds

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 12: MainActivity asks for the missing permissions, back never leaves Home, a touch burst gives a toast. */
@RunWith(RobolectricTestRunner::class)
class TouchGuardTest : KdsTest() {
    @Test
    fun activityDuties() {
        startHost()
        startApp()
        val asked = shadowOf(app.activity).lastRequestedPermission
        assertNotNull("no permission request", asked)
        assertTrue(asked.requestedPermissions.isNotEmpty())

        pairToHome()
        app.back()
        assertFalse(app.activity.isFinishing)
        app.waitForText(app.string(R.string.recall_text), exact = false)

        // 20 touch-downs at once, each cancelled so nothing is clicked
        val t = SystemClock.uptimeMillis()
        repeat(20) {
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL).forEach { action ->
                MotionEvent.obtain(t, t + it, action, 640f, 400f, 0).also { e -> app.activity.dispatchTouchEvent(e); e.recycle() }
            }
        }
        // a long toast: the message at the bottom of the screen
        app.waitForText(app.string(R.string.tip_abnormal_touch))
    }
}
