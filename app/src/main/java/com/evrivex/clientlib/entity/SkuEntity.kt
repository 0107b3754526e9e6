package com.evrivex.clientlib.entity

/**
 * A goods sku; status 3 means the stock is limited to [stockNum].
 */
class SkuEntity {
    var name: String = ""
    var cnName: String = ""
    var status: Int = 0
    var stockNum: Int = 0
}
