/*
 * Default key function that gives no key, returning null for any item.
 */
package com.telletro.kds.ui.page.recall

object ItemsDefaultKey : ((Any?) -> Any?) {
    override fun invoke(item: Any?): Any? = null
}
