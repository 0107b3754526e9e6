/*
 * Pairs a key's text with its press kind from KeyboardPressEnum.
 */
package com.telletro.kds.data.entity

data class KeyboardPressBean(val text: String, val type: KeyboardPressEnum)
