/*
 * Null-safe string helpers for a fallback, joining with a separator, and hex SHA-256.
 */
package com.telletro.kds.util.ext

import java.security.MessageDigest
import kotlin.jvm.JvmStatic

/**
 * 字符串验证，一些各种操作
 */
object StringSelector {

    /**
     * 在[string]的基础上，如果[string]为空，则使用[other]的值
     * 1、如果[string]和[other]都为空，则返回一个空String
     * 2、如果[other]为空，则返回[string]的值，如果[string]不为空
     */
    fun getOrElse(string:String?, other:String?):String{
        // Empty counts as missing: getOrElse("", "b") gives "b", getOrElse("", null) gives "".
        if (string.isNullOrEmpty().not()){
            return string!!
        }
        return other ?: ""
    }

    /**
     * 用[separator]连接两个字符串，其中一个为空时返回另一个
     */
    fun append(string1:String?, string2:String?, separator:String):String{
        if (string2.isNullOrEmpty()){
            return string1 ?: ""
        }
        if (string1.isNullOrEmpty()){
            return string2
        }
        return "$string1$separator$string2"
    }

    private val sha256:MessageDigest by lazy {
        MessageDigest.getInstance("SHA-256")
    }

    @JvmStatic
    fun String.sha256():String{
        return this.toByteArray(Charsets.UTF_8).let {
            // The one digest is shared, so calls are serialized; digest() also resets it.
            synchronized(sha256) { sha256.digest(it) }
        }.joinToString(""){
            // Each byte becomes two uppercase hex digits, giving 64 characters.
            String.format("%02X",it)
        }
    }


}
