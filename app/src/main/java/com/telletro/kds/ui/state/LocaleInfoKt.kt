/*
 * Builds a display name from English and Chinese variants according to a LanguageState. It either
 * picks one name, through StringSelector, or joins both, with a separator or in bracket form.
 */
package com.telletro.kds.ui.state

import android.text.TextUtils
import com.telletro.kds.util.ext.StringSelector

fun getNameWithLanguage(
    state: LanguageState,
    enName: String?,
    cnName: String?,
    separator: String
): String {
    return when (state) {
        LanguageState.EN -> StringSelector.getOrElse(enName, cnName)
        LanguageState.ZH -> StringSelector.getOrElse(cnName, enName)
        //英文中文
        LanguageState.EN_ZH -> StringSelector.append(enName, cnName, separator)
        //中文英文
        LanguageState.ZH_EN -> StringSelector.append(cnName, enName, separator)
    }
}

/**
 * 获取单行双语言Name
 * 示例：英文 | 中文
 */
fun getBilingualName1Line(state: LanguageState, enName: String?, cnName: String?): String {
    return getNameWithLanguage(state, enName, cnName, " | ")
}

/**
 * 获取圆括号样式的双语言Name
 * 示例：中文 (英文)
 */
fun getBilingualNameBracket(state: LanguageState, enName: String?, cnName: String?): String {
    return when (state) {
        LanguageState.ZH -> StringSelector.getOrElse(cnName, enName)
        LanguageState.EN -> StringSelector.getOrElse(enName, cnName)
        // If one name is null or empty, the other is returned alone, or an empty string if that
        // one is null. For example, "Rice" and "饭" give "Rice (饭)", while a null enName gives "饭".
        LanguageState.EN_ZH -> {
            if (TextUtils.isEmpty(enName)) {
                cnName ?: ""
            } else if (TextUtils.isEmpty(cnName)) {
                enName ?: ""
            } else {
                "$enName ($cnName)"
            }
        }

        // This uses the same empty handling, but with Chinese first: "饭 (Rice)".
        LanguageState.ZH_EN -> {
            if (TextUtils.isEmpty(enName)) {
                cnName ?: ""
            } else if (TextUtils.isEmpty(cnName)) {
                enName ?: ""
            } else {
                "$cnName ($enName)"
            }
        }
    }
}

/**
 * 获取双行双语言Name
 * 示例：
 * 英文
 * 中文
 */
fun getBilingualName2Line(state: LanguageState, enName: String?, cnName: String?): String {
    // A newline separator puts each name on its own line.
    return getNameWithLanguage(state, enName, cnName, "\n")
}
