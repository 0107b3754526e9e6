package com.evrivex.clientlib.entity

/**
 * A dinner table of the shop.
 */
class DinnerTableEntity {
    var id: String = ""
    var name: String = ""
}
