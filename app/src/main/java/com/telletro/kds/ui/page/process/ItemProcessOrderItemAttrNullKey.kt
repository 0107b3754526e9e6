/*
 * Key function that returns null for every item.
 */
package com.telletro.kds.ui.page.process

private object ItemProcessOrderItemAttrNullKey: Function1<Any?, Nothing?> {
	override fun invoke(item: Any?): Nothing? = null
}
