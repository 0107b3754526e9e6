/*
 * Maps a list index to its item's key via the key function.
 */
package com.telletro.kds.ui.page.recall

class ItemsKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : ((Int) -> Any?) {
    override fun invoke(i: Int): Any? = key(items[i])
}
