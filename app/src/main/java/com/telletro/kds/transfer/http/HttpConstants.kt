package com.telletro.kds.transfer.http

import com.evrivex.clientlib.entity.MerchantInfoBean

/**
 * The shop and host the business requests go to.
 */
object HttpConstants {
    @JvmField
    var SHOP_ID: String = ""

    @JvmField
    var HOST_IP: String? = null

    @JvmStatic
    fun update(shopInfo: MerchantInfoBean) {
        SHOP_ID = shopInfo.shopId ?: ""
    }
}
