/*
 * Wraps a list of pickup orders, starting empty rather than null.
 */
package com.telletro.kds.data.entity

class OrderPickupListBean {
    var datas: List<OrderPickupBean> = mutableListOf()
}
