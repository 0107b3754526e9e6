/*
 * Renders a collection as bracketed text, each item followed by a comma.
 */
package com.telletro.kds.util.ext

fun <T> Collection<T>.log():String{
    val list = StringBuilder("[")
    for (item in this){
        list.append("${item.toString()},")
    }
    list.append("]")
    return list.toString()
}
