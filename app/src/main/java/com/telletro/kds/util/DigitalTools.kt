/*
 * Validates and formats user-entered phone numbers, names and birth years. The phone helpers first
 * strip every non-digit. The name helpers accept ASCII letters, digits, CJK ideographs and a few
 * punctuation marks, and check only the last typed character when merging edits.
 */
package com.telletro.kds.util

import android.text.TextUtils

import java.util.Calendar

import kotlin.jvm.JvmStatic

object DigitalTools {
    @JvmStatic
    fun checkPhone(phone: String): Boolean {
        val formatPhone = parserPhoneNumber(phone)
        // Example: "(555) 123-4567" strips to ten digits and passes, while a leading country code
        // makes it eleven digits and fails.
        return formatPhone.length == PHONE_LENGTH
    }

    @JvmStatic
    fun formatPhoneNumber(originalText: String?): String {
        originalText ?: return ""
        // Text that already holds a dash is returned as-is, so formatting an already formatted
        // number changes nothing.
        if (originalText.contains("-")) return originalText
        val number = parserPhoneNumber(originalText)
        // Groups the digits as 3, 3, then the rest: 12345 becomes 123-45, and 5551234567 becomes
        // 555-123-4567.
        return when {
            number.length <= 3 -> number
            number.length <= 6 -> {
                val top = number.substring(0, 3)
                val bottom = number.substring(3, number.length)
                "$top-$bottom"
            }
            else -> {
                val top = number.substring(0, 3)
                val middle = number.substring(3, 6)
                val bottom = number.substring(6, number.length)
                "$top-$middle-$bottom"
            }
        }
    }

    @JvmStatic
    fun parserPhoneNumber(phone: String): String {
        val c = phone.toCharArray()
        val numberIndex = c.filter { it in '0'..'9' }.toCharArray()
        return String(numberIndex)
    }

    fun isPureNumber(input: String): Boolean {
        input.toCharArray().forEach {
            if (!isPureNumber(it)) {
                // The labelled return leaves the whole function at the first non-digit; an empty
                // string falls through to true.
                return@isPureNumber false
            }
        }
        return true
    }

    fun isAmountChar(ch: Char): Boolean {
        return isPureNumber(ch) || ch == '.'
    }

    fun isPureNumber(ch: Char): Boolean {
        return ch in '0'..'9'
    }

    fun isSimpleNumberAndCharString(input: String): Boolean {
        if (input.isEmpty()) return false
        val c = input.toCharArray()
        c.forEach {
            if (!isSimpleNumberAndChar(it)) {
                return@isSimpleNumberAndCharString false
            }
        }
        return true
    }

    fun isSimpleNumberAndChar(ch: Char): Boolean {
        return ch in '0'..'9' || ch in 'a'..'z' || ch in 'A'..'Z'
    }

    private fun isChineseChar(ch: Char): Boolean {
        // The range is the CJK Unified Ideographs block.
        return ch in '\u4E00'..'\u9FA5'
    }

    fun isBirthdayYearAvailable(year: Int): Boolean {
        val current = Calendar.getInstance().get(Calendar.YEAR)
        // Accepts 1890 through the current year inclusive.
        return year in 1890..current
    }

    fun isAvailableNameChar(ch: Char): Boolean {
        if (ch == ' ') return true
        if (isSimpleNumberAndChar(ch) || isChineseChar(ch)) return true
        val char = charArrayOf( '.', '-', '_', ' ')
        if (char.contains(ch)) {
            return true
        }
        return false
    }

    fun mergeNameString(newString: String, curString: String): String {
        // Blank input, including spaces only, clears the name.
        if (TextUtils.isEmpty(newString.trim())) return ""
        val last = newString.last()
        if (!TextUtils.isEmpty(curString)) {
            val lastChar = curString.last()
            // Blocks consecutive spaces: if both strings end in a space, the current text is kept.
            if (last == lastChar && lastChar == ' ') {
                return curString
            }
        }
        // Only the newest last character is checked; an invalid one rejects the whole edit and
        // keeps curString.
        return if (isAvailableNameChar(last)) newString else curString
    }


    /**
     * The digit count that checkPhone requires after non-digits are stripped.
     */
    const val PHONE_LENGTH = 10
    const val LENGTH_NAME_MAX = 30
    const val VERIFY_CODE_LENGTH = 6
}
