/*
 * Holds one page of orders, with offset and limit defaulting to 0 and 20.
 */
package com.telletro.kds.global.common.bean

class KdsOrderBeanList @JvmOverloads constructor(
    var orders: List<KdsOrderBean> = emptyList(),
    var offset: Int = 0,
    var limit: Int = 20
)
