/*
 * Groups dishes and attributes into aggregates that share an aggFlag and publishes them, sorted,
 * as a Compose state list. Each rebuild is a transaction. beginTransaction locks a mutex, applies
 * any new settings and picks a comparator. countItem is then called for each item and merges it
 * into transactionItems. commit names and sorts the aggregates, copies them into items on
 * mainScope, and unlocks the mutex. countItem does nothing while the mutex is unlocked, so calls
 * must run as begin, then counts, then commit.
 */
package com.telletro.kds.control.viewmodel.entity

import androidx.compose.runtime.mutableStateListOf
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.common.types.DishCountsSortType
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.util.log.LocalLog
import kotlin.comparisons.compareValues
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class ProcessingDishCounts() {

    companion object {
        const val TAG = "ProcessingDishCounts"

        /**
         * Orders by aggDisplayName, then earlier originKdsStartTime, then larger originTotalNum
         * first. Two aggregates both named "Rice" with the same start time and totals 5 and 3 put
         * the 5 first. The last step compares the first aggregated bean's beanUniqueId, or aggFlag
         * for other kinds, to break remaining ties.
         */
        val itemNameComparator by lazy {
            val nameComp = compareBy<ItemHomeOrderContent<*, *>> { it.aggDisplayName }
            val timeComp = compareBy<ItemHomeOrderContent<*, *>> { it.originKdsStartTime }
            val countComp = compareByDescending<ItemHomeOrderContent<*, *>> { it.originTotalNum.longValue }

            nameComp
                .thenComparing(timeComp)
                .thenComparing(countComp)
                .thenComparing { o1, o2 ->
                    val flag1 = if (o1 is ItemHomeOrderContent.AggDish) o1.aggDishes.firstOrNull()?.beanUniqueId else if (o1 is ItemHomeOrderContent.AggAttr) o1.aggAttrs.firstOrNull()?.beanUniqueId else o1.aggFlag
                    val flag2 = if (o2 is ItemHomeOrderContent.AggDish) o2.aggDishes.firstOrNull()?.beanUniqueId else if (o2 is ItemHomeOrderContent.AggAttr) o2.aggAttrs.firstOrNull()?.beanUniqueId else o2.aggFlag
                    compareValues(flag1, flag2)
                }
        }

        /**
         * Same keys as itemNameComparator, reordered so the largest total comes first, then the
         * earlier start time, then the name.
         */
        val itemCountComparator by lazy {
            val timeComp = compareBy<ItemHomeOrderContent<*, *>> { it.originKdsStartTime }
            val nameComp = compareBy<ItemHomeOrderContent<*, *>> { it.aggDisplayName }
            val countComp = compareByDescending<ItemHomeOrderContent<*, *>> { it.originTotalNum.longValue }

            countComp
                .thenComparing(timeComp)
                .thenComparing(nameComp)
                .thenComparing { o1, o2 ->
                    val flag1 = if (o1 is ItemHomeOrderContent.AggDish) o1.aggDishes.firstOrNull()?.beanUniqueId else if (o1 is ItemHomeOrderContent.AggAttr) o1.aggAttrs.firstOrNull()?.beanUniqueId else o1.aggFlag
                    val flag2 = if (o2 is ItemHomeOrderContent.AggDish) o2.aggDishes.firstOrNull()?.beanUniqueId else if (o2 is ItemHomeOrderContent.AggAttr) o2.aggAttrs.firstOrNull()?.beanUniqueId else o2.aggFlag
                    compareValues(flag1, flag2)
                }
        }

    }


    /**
     * The observed list; commit replaces its contents only inside a coroutine launched on
     * mainScope.
     */
    val items = mutableStateListOf<ItemHomeOrderContent<*, *>>()

    /**
     * A placeholder order that owns every aggregate and synthetic parent dish created here.
     */
    val mockItemOrder by lazy {
        ItemHomeOrder(KdsOrderBean())
    }

    private var sortType: DishCountsSortType = DishCountsSortType.COUNT
    private var firstLang: LanguageCode = LanguageCode.English
    private var secondLang: LanguageCode = LanguageCode.None

    /**
     * Working list of aggregates, used only while the mutex is held; it is cleared both at begin
     * and at the end of commit.
     */
    private val transactionItems = mutableListOf<ItemHomeOrderContent<*, *>>()

    private var sortComparator: Comparator<ItemHomeOrderContent<*, *>> = itemCountComparator

    private val mutexTransaction by lazy {
        Mutex()
    }

    /**
     * Re-applies names and sort order to the current aggregates without recounting. When items is
     * empty, commit gets apply = false, so it only clears and unlocks.
     */
    suspend fun updateSettings(sortType: DishCountsSortType? = null, firstLang: LanguageCode? = null, secondLang: LanguageCode? = null, mainScope: CoroutineScope) {
        beginTransaction(sort = sortType, firstLang = firstLang, secondLang = secondLang)

        LocalLog.d(TAG, "updateSortType $sortType [$firstLang.$secondLang]")
        if (items.isNotEmpty()) {
            transactionItems.addAll(items)
        }
        commit(transactionItems.isNotEmpty(), mainScope)
    }

    suspend fun beginTransaction(sort: DishCountsSortType? = null, firstLang: LanguageCode? = null, secondLang: LanguageCode? = null) {
        // The lock stays held after this method returns. If commit is never called, every later
        // beginTransaction suspends here forever.
        mutexTransaction.lock()

        sort?.let {
            sortType = it
        }

        firstLang?.let {
            this.firstLang = it
        }

        secondLang?.let {
            this.secondLang = it
        }
        LocalLog.d(TAG, "beginTransaction sort: $sortType [${this.firstLang}.${this.secondLang}]")

        this.transactionItems.clear()
        // Every sort type other than NAME, including COUNT, falls back to the count comparator.
        sortComparator = when (sortType) {
            DishCountsSortType.NAME -> itemNameComparator
            else -> itemCountComparator
        }
    }

    suspend fun countItem(item: ItemHomeOrderContent<*, *>) {
        if (!mutexTransaction.isLocked) return

        // Items whose recalculated flags are equal are merged into the same aggregate.
        item.aggFlag = item.calculateAggFlag()

        val transaction = transactionItems.firstOrNull { it.aggFlag == item.aggFlag }
        // A newly created aggregate joins the transaction only after it has aggregated the item
        var newTransaction: ItemHomeOrderContent<*, *>? = null

        (item as? ItemHomeOrderContent.Dish)?.let { itemDish ->
            LocalLog.d(TAG, "countItem Dish ${itemDish.beanUniqueId} aggFlag: ${itemDish.aggFlag} start")

            // A deleted dish, or one with dishType 1, adds nothing, and its attributes are not
            // counted either; only the Dish block is left.
            if (itemDish.isDeleted.value || itemDish.dishType.intValue == 1) {
                LocalLog.d(TAG, "countItem Dish ${itemDish.beanUniqueId} aggFlag: ${itemDish.aggFlag} cancel with exclude")
                return@let/* 条件不满足，不计算 */
            }
            // A dish for the selected printer is counted whole unless it and all its attributes
            // are fully processed. For any other printer, each attribute is counted on its own
            // through recursion.
            if (itemDish.isCurrentSelectedPrinter.value) {
                if (itemDish.isFullProcessed.value && itemDish.attrs.all { it.isFullProcessed.value }) {
                    LocalLog.d(TAG, "countItem Dish ${itemDish.beanUniqueId} aggFlag: ${itemDish.aggFlag} end with processed")
                    return/* 条件不满足，不计算 */
                }
                (transaction as? ItemHomeOrderContent.AggDish ?: ItemHomeOrderContent.AggDish(mockItemOrder).also {
                    it.aggFlag = item.aggFlag
                    newTransaction = it
                }).run {
                    agg(itemDish)
                }
            } else {
                itemDish.attrs.forEach { attr ->
                    countItem(attr)
                    // Lets cancellation stop the work between attributes of a large dish.
                    coroutineContext.ensureActive()
                }
                LocalLog.d(TAG, "countItem Dish ${itemDish.beanUniqueId} aggFlag: ${itemDish.aggFlag} end with exclude")
                return/* 条件不满足，不计算 */
            }
        }

        (item as? ItemHomeOrderContent.Attr)?.let { itemAttr ->
            LocalLog.d(TAG, "countItem Attr ${itemAttr.parent.beanUniqueId}.${itemAttr.beanUniqueId} aggFlag: ${itemAttr.aggFlag} start")

            if (itemAttr.isFullProcessed.value) {
                LocalLog.d(TAG, "countItem Attr ${itemAttr.parent.beanUniqueId}.${itemAttr.beanUniqueId} aggFlag: ${itemAttr.aggFlag} end with processed")
                return/* 条件不满足，不计算 */
            }
            (transaction as? ItemHomeOrderContent.AggAttr ?: ItemHomeOrderContent.AggAttr(mockItemOrder, parent = ItemHomeOrderContent.Dish(mockItemOrder, bean = KdsOrderItemBean().apply {
                quantity = itemAttr.parent.originQuality.doubleValue
                weightEnable = if (itemAttr.parent.isWeight) 1 else 0
                goodsWeight = itemAttr.parent.goodsWeight.value
            }, parent = mockItemOrder).apply {
                update()
            }).also {
                it.aggFlag = item.aggFlag
                newTransaction = it
            }).run {
                agg(itemAttr)
            }
        }

        // A new aggregate is appended only after agg has run, so it is never listed while empty.
        newTransaction?.let { transactionItems.add(it) }
    }

    suspend fun commit(apply: Boolean = true, mainScope: CoroutineScope) {
        try {
            if (apply) {
                // Display names are set before sorting because itemNameComparator reads
                // aggDisplayName.
                transactionItems.forEach { navItem ->
                    navItem.updateDisplayName(firstLang, secondLang)
                }
                transactionItems.sortWith(sortComparator)
                LocalLog.d(TAG, "commit ${transactionItems.joinToString(separator = ", ") { "${it.beanUniqueId}[${it.aggFlag}]" }}")
                // join waits until items holds the copy, because transactionItems is cleared right
                // after.
                mainScope.launch {
                    items.clear()
                    items.addAll(transactionItems)
                }.join()
            }
            transactionItems.clear()
        } finally {
            // Unlocking a mutex that is not held throws; that failure is ignored
            try {
                // Being in finally, the mutex is released even if sorting or publishing throws or
                // the coroutine is cancelled.
                mutexTransaction.unlock()
            } catch (e: Throwable) {
            }
        }
    }

}
