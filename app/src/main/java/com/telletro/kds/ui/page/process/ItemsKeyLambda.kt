/*
 * Maps a grid index to the key of that item; an index outside items throws.
 */
package com.telletro.kds.ui.page.process

class ItemsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
