package com.telletro.kds.ui.page.process

// Resolves the grid content type of the item at the given index.
private class ProcessOrdersItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // index must lie within items, or List.get throws IndexOutOfBoundsException.
        return contentType(items[index])
    }


}
