/*
 * Maps a row index to the contentType lambda's result for items[index].
 */
package com.telletro.kds.ui.page.process

class ItemOrderContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
