/*
 * Wraps an order's dish list in a custom scrollbar and, when the list fills the available height,
 * keeps the scrollbar always shown and overlays a bottom ellipse image. A remembered derived state
 * compares the list's viewport with the box's max height, and both the scrollbar setting and the
 * image read that state. The list itself is built by ItemProcessOrderLazyColumn, which shares the
 * same listState.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.ui.widget.LazyColumnScrollbar
import com.telletro.kds.ui.widget.ScrollbarSettings

class ItemProcessOrderScrollbarContent(
    private val listState: LazyListState,
    private val order: ItemHomeOrder,
    private val density: Density,
    private val vmHomeUi: HomeUiStateViewModel,
    private val actionProcessOrderItem: ((item: ItemHomeOrderContent.Dish, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val actionProcessOrderItemAttr: ((attr: ItemHomeOrderContent.Attr, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val vmHomeOrder: HomeOrderViewModel
) {
    // True when the list viewport takes up at least the whole available height.
    fun isScrollable (order: ItemHomeOrder,listState: LazyListState,density: Density,scope: BoxWithConstraintsScope): Boolean {
        // An order without dishes never counts as scrollable, whatever the viewport size.
        if (order.dishes.isEmpty()) return false
        // maxHeight is converted to pixels to match the viewport; e.g. 400dp at density 2 is
        // 800px, so a viewport of 800px or more yields true.
        return listState.layoutInfo.viewportSize.height >= with(density) { scope.maxHeight.toPx() }
    }
    fun isScrollbarVisible(
        isScroll: State<Boolean>
    ): Boolean {
        return  isScroll.value
    }

    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        val isScroll = remember {
            // derivedStateOf re-evaluates when layoutInfo changes, so the flag follows the list
            // layout and only triggers recomposition when its Boolean result flips.
            derivedStateOf {
                isScrollable(order = order, listState = listState, density = density, scope = this)
            }
        }
        // The trailing () invokes the constructed ItemProcessOrderLazyColumn object as the
        // scrollbar's content.
        LazyColumnScrollbar(
            state = listState,
            settings = ScrollbarSettings(
                thumbColor = Color(0xFFC6C6EC),
                alwaysShowScrollbar = isScrollbarVisible(isScroll),
            ),
            content = {
                ItemProcessOrderLazyColumn(
                    listState = listState,
                    order = order,
                    vmHomeUi = vmHomeUi,
                    actionProcessOrderItem = actionProcessOrderItem,
                    actionProcessOrderItemAttr = actionProcessOrderItemAttr,
                    vmHomeOrder = vmHomeOrder
                )()
            }
        )
        // Same condition as alwaysShowScrollbar; the image is aligned to the box's bottom center
        // over the list.
        if (isScrollbarVisible(isScroll)){
            Image(
                painter = painterResource(R.drawable.bottom_ellipse_icons),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .align(Alignment.BottomCenter),
                contentScale = ContentScale.Crop
            )
        }
    }
}
