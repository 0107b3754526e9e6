/*
 * Holds the pickup call-screen settings as process-wide state that Compose can observe, plus a
 * shared flow of pickup-number updates. Assigning settingsPickupCallScreen drives the rest: its
 * setter copies the new settings into the enabled flag (as Compose state and as a StateFlow), the
 * voice flag, the poster URL, the layout type and both language codes. Writing those derived
 * fields directly skips the setter and leaves them out of step with the stored settings.
 */
package com.telletro.kds.data.cache

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.telletro.kds.data.constants.HomeLayoutType
import com.telletro.kds.data.entity.OrderPickupBean
import com.telletro.kds.data.entity.SettingsPickupCallScreen
import com.telletro.kds.global.common.types.LanguageCode
import java.util.Locale
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object AppPickupDataCache {
    val TAG by lazy { "AppPickupDataCache" }

    /**
     * 叫号屏开关
     */
    val stateEnabled by lazy { MutableStateFlow(false) }
    var isEnabled by mutableStateOf(false)
    var isEnableVoice by mutableStateOf(true)
    var settingsPickupCallScreen = SettingsPickupCallScreen()
        set(value) {
            field = value
            isEnabled = value.enabled
            stateEnabled.value = settingsPickupCallScreen.enabled
            // Voice is on only when both flags are set, so enableVoice=true with enabled=false
            // gives false.
            isEnableVoice = (settingsPickupCallScreen.enableVoice && settingsPickupCallScreen.enabled)

            var mHomeImageUrl = settingsPickupCallScreen.posterUrl
            // A null posterUrl keeps the previous URL rather than clearing it.
            if (mHomeImageUrl != null) {
                homeImageUrl = mHomeImageUrl
            }
            // Any unrecognised style, such as 7, falls back to OrderOnly, the same as 0.
            homeLayoutType = when (settingsPickupCallScreen.displayStyle) {
                0 -> HomeLayoutType.OrderOnly
                1 -> HomeLayoutType.ImageOrder
                2 -> HomeLayoutType.OrderImage
                else -> HomeLayoutType.OrderOnly
            }
            firstLanguage = settingsPickupCallScreen.firstDisplayLang
            secondLanguage = settingsPickupCallScreen.secondDisplayLang
        }

    var homeImageUrl by mutableStateOf("")
    var homeLayoutType by mutableStateOf(HomeLayoutType.OrderOnly)

    /**
     * Before any settings arrive, the first language defaults to English and the second to None.
     */
    var firstLanguage by mutableIntStateOf(LanguageCode.English.code)
    var secondLanguage by mutableStateOf(LanguageCode.None.code)

    /**
     * 语言代码转换为 Locale, 未知代码默认英文
     */
    fun languageClassification(code: Int): Locale {
        // Code 2 gives Chinese, while 0, 7 or any other unlisted code gives English.
        return when (code) {
            1 -> Locale.ENGLISH
            2 -> Locale.CHINESE
            3 -> Locale("es", "ES")
            4 -> Locale.JAPANESE
            5 -> Locale.KOREAN
            6 -> Locale("vi", "VN")
            else -> Locale.ENGLISH
        }
    }

    /**
     * There is no replay, so late subscribers miss earlier updates. With 500 extra slots and
     * DROP_OLDEST, emit never suspends, and once the buffer is full the oldest pending update is
     * discarded.
     */
    val callNumberUpdateStatusAutoTaken by lazy {
        MutableSharedFlow<OrderPickupBean>(
            extraBufferCapacity = 500,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    }
}
