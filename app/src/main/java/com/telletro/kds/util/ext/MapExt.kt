/*
 * Appends value to the key's list, first storing a new ArrayList when the key is absent.
 */
package com.telletro.kds.util.ext

import java.util.ArrayList

fun <T,R> MutableMap<T,MutableList<R>>.addItem(key:T, value:R){
    val list = if (containsKey(key)){
        get(key)
    }else{
        ArrayList<R>().also {
            put(key,it)
        }
    }
    list!!.add(value)
}
