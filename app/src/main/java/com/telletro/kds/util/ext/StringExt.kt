/*
 * Drops the last character; an empty string comes back unchanged.
 */
package com.telletro.kds.util.ext

fun String.removeLast():String{
    if (this.isNullOrEmpty()){
        return this
    }
    return this.substring(0,this.length-1)
}
