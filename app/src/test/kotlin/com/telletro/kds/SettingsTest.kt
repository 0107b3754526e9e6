package com.telletro.kds

import android.content.res.Configuration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/**
 * Job 8: Settings from Home's settings icon: the basic pane's values and its host IP row, the order timeout, the
 * top-bar language; the pane shows the kept timeout in the new language; Version's Exit goes back to PinCode.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : KdsTest() {
    @Test
    fun settingsPanesPersist() {
        startHost()
        startApp()
        pairToHome()
        app.tapText(app.string(R.string.app_setting_text))
        app.waitForText(app.string(R.string.basic_settings_text_normal))
        app.waitForText("Kitchen 1")
        app.waitForText("Hot Kitchen")
        // the host IP row opens ConnectionHost
        app.tapText(hostIp)
        app.waitForText(app.string(R.string.link_host))
        app.back()
        app.waitForText(app.string(R.string.basic_settings_text_normal))

        app.tapText(app.string(R.string.order_timeout_settings_text))
        app.tapText(app.string(R.string.time_out_text))
        val twenty = "20" + app.string(R.string.mins_text)
        app.waitForText(twenty)
        app.tapText(twenty)
        app.waitFor("the menu to close on 20 min") { app.texts().count { it == twenty } == 1 }

        // the top-bar language menu switches the UI to Chinese
        app.tapText(app.string(R.string.language_en))
        app.tapText(app.string(R.string.language_cn))
        app.waitForText(zh(R.string.app_setting_text))

        app.waitForText(zh(R.string.app_setting_text))
        app.tapText(zh(R.string.order_timeout_settings_text))
        app.waitForText("20" + zh(R.string.mins_text))

        app.tapText(zh(R.string.current_version_set_text))
        app.tapText(zh(R.string.exit_text))
        app.waitForText(zh(R.string.pin_code_hint))
    }

    private fun zh(id: Int): String =
        app.activity.createConfigurationContext(Configuration().apply { setLocale(Locale.CHINESE) }).getString(id)

}
