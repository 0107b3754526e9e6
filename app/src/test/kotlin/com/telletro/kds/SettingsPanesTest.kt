package com.telletro.kds

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.kit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 8: the Settings panes SettingsTest leaves out (voice, font size, language type and first language, order show,
 * dish counts, sync with its confirm dialog) are changed from Home's settings icon and kept over a restart.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPanesTest : KdsTest() {
    @Test
    fun panesPersistOverARestart() {
        startHost()
        startApp()
        pairToHome()
        tap(R.string.app_setting_text)
        app.waitForText(app.string(R.string.basic_settings_text_normal))
        tap(R.string.voice_notification_text); switch(R.string.new_order_voice_notification_text)
        tap(R.string.font_color_text); tap(R.string.large_text)
        // first language Chinese, then the bilingual type
        tap(R.string.language_settings_text); last(R.string.language_text).center.let { app.tap(it.x, it.y) }
        tap(R.string.language_cn); tap(R.string.language_type_text)
        tap(R.string.bilingual_text)
        tap(R.string.item_order_show_settings)
        listOf(R.string.order_show_settings_tablename, R.string.order_show_settings_waiter,
            R.string.order_show_settings_show_add_time).forEach(::switch)
        tap(R.string.item_order_show_dish_counts); switch(R.string.title_order_show_dish_counts)
        tap(R.string.title_show_dish_counts_position); tap(R.string.label_show_dish_counts_position_right)
        tap(R.string.title_dish_counts_sort); tap(R.string.label_dish_counts_sort_name)
        // the sync switch only asks (the dialog tells what stopping means); Confirm turns sync off and closes it
        tap(R.string.head_setting_sync); switch(R.string.item_setting_sync)
        val ask = app.string(R.string.switch_sync_confirm_content_not_sync)
        app.waitForText(ask); tap(R.string.confirm_text); app.waitFor("the dialog to close") { !app.hasText(ask) }

        app.close()
        kit().account().settings.postInit() // what the next process start reads back from preferences
        startApp()
        enterPin()
        app.waitForText(app.string(R.string.processing_text), exact = false)
        app.advance(1500)
        tap(R.string.app_setting_text)
        app.waitForText(app.string(R.string.basic_settings_text_normal))
        tap(R.string.language_settings_text)
        app.waitFor("Chinese first, English second") { app.texts().zipWithNext().containsAll(listOf(
            app.string(R.string.first_language_text) to app.string(R.string.language_cn),
            app.string(R.string.secondary_language_text) to app.string(R.string.language_en))) }
        tap(R.string.item_order_show_dish_counts)
        app.waitForText(app.string(R.string.label_show_dish_counts_position_right))
        app.waitForText(app.string(R.string.label_dish_counts_sort_name))
        with(kit().account().settings) {
            assertEquals(listOf(false, true, true, true, true, false), listOf(isStartVoiceNotification.value,
                isShowOrderTableName.value, isShowOrderWaiter.value, isShowOrderAddTime.value, isShowDishCounts.value,
                deviceOpGroupId.value.isEmpty()))
            assertEquals(FontSizeTypeEnum.FONT_SIZE_LARGE, fontSizeTypes.value)
        }
    }

    private fun tap(label: Int) {
        app.tapText(app.string(label)); app.advance(300)
    }

    private fun last(label: Int) = app.string(label).let { text ->
        app.withText(text).last().boundsInRoot
    }

    /** Taps the switch at the right end of the row labelled [label] (the last text so named: titles come first). */
    private fun switch(label: Int) {
        val row = last(label)
        val sw = app.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null &&
            it.boundsInRoot.center.y in row.top..row.bottom }.maxBy { it.boundsInRoot.left }.boundsInRoot
        app.tap(sw.center.x, sw.center.y); app.advance(300)
    }
}
