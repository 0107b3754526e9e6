package com.telletro.kds.transfer.http.response

/**
 * One page of a paged list.
 */
data class PageDataVo<T>(
    val list: List<T> = emptyList()
)
