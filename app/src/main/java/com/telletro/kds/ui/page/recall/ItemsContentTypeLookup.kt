/*
 * Maps a list index to its item's content type via contentType.
 */
package com.telletro.kds.ui.page.recall

class ItemsContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : ((Int) -> Any?) {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
