/*
 * Adapts a per-attribute key function into an index lookup by applying it to items[index].
 */
package com.telletro.kds.ui.page.recall

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

class ItemHistoryOrderItemAttrKeyLookup(
    private val key: (ItemHomeOrderContent.Attr) -> Any,
    private val items: List<ItemHomeOrderContent.Attr>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
