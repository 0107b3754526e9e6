/*
 * Maps a list index to its item's content type by applying contentType to items[index]; an index
 * out of range throws.
 */
package com.telletro.kds.ui.page.process

private class ItemProcessOrderItemAttrContentTypeAt(
	private val contentType: Function1<Any?, Any?>,
	private val items: List<Any?>
): Function1<Int, Any?> {
	override fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
