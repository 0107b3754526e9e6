/*
 * Pairs an SKU with a separately tracked, mutable remaining count.
 */
package com.telletro.kds.data.entity

import com.evrivex.clientlib.entity.SkuEntity

class SkuEntityInfo(val skuEntity: SkuEntity, var remainStockNum: Int) {
    /**
     * 商品是否卖完了
     */
    fun isCurOutOfStock(): Boolean {
        // This uses remainStockNum, not stockNum, so status 3 with remainStockNum 0 is sold out.
        return limitStock() && (remainStockNum < 1)
    }

    /**
     * 商品是否限制库存
     */
    fun limitStock(): Boolean {
        return skuEntity.limitStock()
    }
}
