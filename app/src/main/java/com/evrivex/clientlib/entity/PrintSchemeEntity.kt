package com.evrivex.clientlib.entity

import java.io.Serializable

/**
 * A kitchen print scheme of the shop, as the POS host sends it.
 *
 * @param mealSpecIds sku ids the scheme prints, null for all; first entry "range" means the scheme
 * filters by print ranges instead
 * @param materialIds attribute ids the scheme prints, null for all
 * @param dingStyleIds JSON list of the (online) order types the scheme prints, null for all
 */
class PrintSchemeEntity(
    var id: String = "",
    var name: String = "",
    var type: Int = 0,
    var createTime: Long = 0L,
    var updateTime: Long = 0L,
    var mealSpecIds: List<String>? = null,
    var materialIds: List<String>? = null,
    var dingStyleIds: String? = null,
) : Serializable {
    /**
     * Order types worked out on the device from [dingStyleIds]; not sent.
     */
    @Transient
    var dingStyleTypes: List<Int>? = null
}
