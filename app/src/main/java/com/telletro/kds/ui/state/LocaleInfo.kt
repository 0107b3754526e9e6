/*
 * Locales the app supports, each pairing a java.util.Locale with the string resource for its
 * label. The companion names English as the default and lists the choices in English-then-Chinese
 * order.
 */
package com.telletro.kds.ui.state

import androidx.annotation.StringRes
import com.telletro.kds.R
import java.util.Locale

/**
 * 国际化支持。
 *
 * 国际化相关配置支持，目前系统国际化支持中文简体和英文。
 *
 * 修改：
 * 1.在strings.xml文件添加当前要支持的语言对应的描述。
 * 2.在本类中添加相关代码。
 *
 */
sealed class LocaleInfo private constructor(
    val locale: Locale,
    @StringRes val labelId: Int,
) {
    /**
     * 英文版本
     */
    data object ENGLISH : LocaleInfo(Locale.ENGLISH, R.string.language_en)

    /**
     * 中国简体中文版本
     */
    data object CHINA : LocaleInfo(Locale.CHINA, R.string.language_cn)

    companion object {
        /**
         * 默认国际化描述
         */
        val default: ENGLISH
            get() = ENGLISH


        /**
         * 支持的语言
         */
        val options: List<LocaleInfo>
            get() {
                // A new list is built on every read, so callers can change it without affecting
                // later reads.
                return arrayListOf(ENGLISH, CHINA)
            }
    }
}
