/*
 * Identifies the supported languages by a stored integer code. It resolves either a saved code or
 * a device Locale to one of them, with None as the fallback.
 */
package com.telletro.kds.global.common.types

import java.util.Locale

enum class LanguageCode(val code: Int, val desc: String) {
    // 无
    None(0, "无"),
    // 英语
    English(1, "英语"),
    // 中文
    Chinese(2, "中文"),
    // 西班牙语
    Spanish(3, "西班牙语"),
    // 日语
    Japanese(4, "日语"),
    // 韩语
    Korean(5, "韩语"),
    // 越南语
    Vietnamese(6, "越南语");

    companion object {
        @JvmStatic
        fun withCode(code: Int? = null): LanguageCode {
            // The parameter defaults to null, so a call with no argument returns None; unknown
            // codes such as 9 also return None.
            return when (code) {
                English.code -> English
                Chinese.code -> Chinese
                Spanish.code -> Spanish
                Japanese.code -> Japanese
                Korean.code -> Korean
                Vietnamese.code -> Vietnamese
                else -> None
            }
        }

        @JvmStatic
        fun with(locale: Locale): LanguageCode {
            // The match uses only the bare language subtag, so region is ignored: zh_CN and zh_TW
            // both map to Chinese, and en_GB maps to English.
            val lang = locale.language
            return when (lang) {
                Locale.ENGLISH.language -> English
                Locale.SIMPLIFIED_CHINESE.language,
                Locale.CHINESE.language,
                Locale.TRADITIONAL_CHINESE.language -> Chinese
                "es" -> Spanish
                Locale.JAPANESE.language -> Japanese
                Locale.KOREAN.language -> Korean
                "vi" -> Vietnamese
                else -> None
            }
        }
    }
}
