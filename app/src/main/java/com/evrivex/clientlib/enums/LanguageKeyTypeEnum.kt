package com.evrivex.clientlib.enums

/**
 * Prefixes of the keys in a language detail map: "<type>_<language setting id>_<code>".
 */
enum class LanguageKeyTypeEnum(val type: String) {
    DINING_STYLE("dingStyle"),
}
