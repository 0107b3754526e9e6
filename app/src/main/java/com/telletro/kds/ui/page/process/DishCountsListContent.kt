/*
 * Implements a no-argument composable so a whole lazy column can be passed around as one value.
 * The column reads the shared dishItems snapshot list, and whoever holds that list changes what is
 * shown. Each row gets one or both view models.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

/**
 * 菜品汇总列表：按 beanUniqueId 作 key，分别渲染 Dish 与 Attr 条目，其余类型不显示。
 */
internal class DishCountsListContent(
    private val listState: LazyListState,
    private val dishItems: SnapshotStateList<ItemHomeOrderContent<*, *>>,
    private val vmHomeUi: HomeUiStateViewModel,
    private val vmHomeOrder: HomeOrderViewModel,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        // The scroll position lives in the passed listState, so it outlives this object and is
        // shared with whoever created that state.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            state = listState,
        ) {
            // Reading size from the SnapshotStateList makes the column recompose when entries are
            // added or removed. Duplicate beanUniqueId values make LazyColumn throw. A null
            // contentType for every row puts all rows in one reuse pool.
            items(
                count = dishItems.size,
                key = { idx -> dishItems[idx].beanUniqueId },
                contentType = { null }
            ) { i ->
                val other = dishItems[i]
                when (other) {
                    is ItemHomeOrderContent.Dish -> {
                        ItemProcessOrderItem(
                            dish = other,
                            model = vmHomeUi,
                            homeOrderViewModel = vmHomeOrder
                        )
                    }
                    is ItemHomeOrderContent.Attr -> {
                        // Attr rows here get isExistPrinter false and time 0L. Neither row type is
                        // given processing callbacks in this list.
                        ItemProcessOrderItemAttr(
                            attr = other,
                            isExistPrinter = false,
                            homeUiStateViewModel = vmHomeUi,
                            vmHomeOrder = vmHomeOrder,
                            time = 0L
                        )
                    }
                    else -> {}
                }
            }
        }
    }
}
