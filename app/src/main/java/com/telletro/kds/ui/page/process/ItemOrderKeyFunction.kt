/*
 * Maps a row index to the key lambda's result for items[index].
 */
package com.telletro.kds.ui.page.process

class ItemOrderKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>
)  : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
