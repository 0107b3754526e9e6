/*
 * Display language modes: Chinese, English, or both in either order.
 */
package com.telletro.kds.ui.state

/**
 * 语言类型状态描述
 */
enum class LanguageState {
    ZH,
    EN,
    EN_ZH,
    ZH_EN;

    fun isBilingual(): Boolean {
        return this == EN_ZH || this == ZH_EN
    }
}
