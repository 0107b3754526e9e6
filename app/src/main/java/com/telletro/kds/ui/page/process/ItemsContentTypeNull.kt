/*
 * Content-type function that gives every grid item a null content type.
 */
package com.telletro.kds.ui.page.process

object ItemsContentTypeNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
