/*
 * Builds dishes by hand for two orders and counts them in a ProcessingDishCounts. The order is
 * fixed: beginTransaction, then countItem for each dish, then commit. It then reads the summed
 * English names and quantities. No host is started and nothing is tapped. The scheme filter is set
 * to "s1", the one scheme every dish carries, so only the done and deleted flags decide what is
 * counted.
 */
package com.telletro.kds

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.control.viewmodel.entity.ProcessingDishCounts
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.common.types.DishCountsSortType
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.kit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dish-counts panel (job 5): live dishes of the selected scheme add up by item; done or deleted ones don't. */
@RunWith(RobolectricTestRunner::class)
class DishCountsTest {
    /**
     * oPId joins the sku and the order id, so each dish line stays distinct even when two orders
     * share a sku. Every dish is given the scheme "s1".
     */
    private fun dish(order: ItemHomeOrder, sku: String, name: String, qty: Double, done: Boolean = false, deleted: Boolean = false) =
        ItemHomeOrderContent.Dish(order, KdsOrderItemBean(oPId = "$sku-${order.bean.orderId}", skuId = sku, enName = name, quantity = qty,
            isDeleted = if (deleted) 1 else 0, printSchemeIds = listOf("s1")).apply {
            // A done dish is marked PROCESSED with its whole quantity processed, as if the kitchen
            // had finished all of it.
            if (done) { localKdsState = KdsStateEnum.PROCESSED.code; localKdsProcessedQuality = qty }
        }, order).apply { update() }

    @Test
    fun dishesAddUpByItem() = runBlocking {
        AppDriver() // MainActivity readies the settings the order model reads
        kit().account().settings.filterPrinterSchemeId.value = "s1"
        val a = ItemHomeOrder(KdsOrderBean(orderId = "A"))
        val b = ItemHomeOrder(KdsOrderBean(orderId = "B"))
        val counts = ProcessingDishCounts()
        counts.beginTransaction(DishCountsSortType.COUNT)
        // Traced: Fried Rice is 2 + 3 = 5. Spring Rolls counts only order A's 1, because B's 4 is
        // done. Mapo Tofu is deleted, so it has no row at all.
        listOf(dish(a, "1021", "Fried Rice", 2.0), dish(b, "1021", "Fried Rice", 3.0), dish(a, "1031", "Spring Rolls", 1.0),
            dish(b, "1031", "Spring Rolls", 4.0, done = true), dish(b, "1041", "Mapo Tofu", 1.0, deleted = true))
            .forEach { counts.countItem(it) }
        // With Dispatchers.Unconfined, whatever commit launches on mainScope starts at once in
        // this thread. The assertion below then sees the committed items.
        counts.commit(mainScope = CoroutineScope(Dispatchers.Unconfined))
        // Quantities are compared as strings, and the order of the list matters: under COUNT sort
        // the larger total, 5, comes before 1.
        assertEquals(listOf("Fried Rice" to "5", "Spring Rolls" to "1"), counts.items.map { it.nameEn.value to it.quantity.value })
    }
}
