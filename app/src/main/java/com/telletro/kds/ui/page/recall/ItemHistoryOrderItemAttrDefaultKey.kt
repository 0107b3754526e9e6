/*
 * A key function that ignores its argument and always returns null.
 */
package com.telletro.kds.ui.page.recall

object ItemHistoryOrderItemAttrDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
