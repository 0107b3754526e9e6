/*
 * Since every item yields null, all rows share one reuse pool.
 */
package com.telletro.kds.ui.page.process

/**
 * 默认的 contentType：任何条目都返回 null。
 */
object ItemOrderNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
