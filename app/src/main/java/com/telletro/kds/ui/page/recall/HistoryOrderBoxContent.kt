/*
 * Renders one recalled order as a list inside a box whose constraints the caller supplies, with a
 * void stamp and a bottom image layered over it. The class holds the list state, resources, order
 * and view model, and invoke reads them on each composition. It must be called from a
 * BoxWithConstraints content block, because the overlays align through the passed scope. Comparing
 * the list's measured viewport with the box's maximum height decides whether the scrollbar and
 * bottom image appear.
 */
package com.telletro.kds.ui.page.recall

import android.content.res.Resources
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.ui.widget.LazyColumnScrollbar
import com.telletro.kds.ui.widget.ScrollbarSettings

internal class HistoryOrderBoxContent(
    val listState: LazyListState,
    val resources: Resources,
    val order: ItemHomeOrder,
    val density: Density,
    val vmHomeUi: HomeUiStateViewModel,
    val isVoidOrder: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // The list fills the whole box height, so it may need scrolling
        val isScrollable by remember(scope.maxHeight, density) {
            derivedStateOf {
                // An order with no dishes is never scrollable, even if the ready time and note
                // rows fill the box.
                if (order.dishes.isEmpty())
                    false
                else
                    listState.layoutInfo.viewportSize.let {
                        // Example: maxHeight 600.dp at density 2 gives 1200 px. A 1200 px viewport
                        // means the list reached the box limit, so the result is true. A 900 px
                        // viewport means the wrap-height list fit, so the result is false.
                        it.height >= with(density) { scope.maxHeight.toPx() }
                    }
            }
        }
        LazyColumnScrollbar(
            state = listState,
            settings = ScrollbarSettings(
                isVisible = isScrollable,
                color = Color(0xFFC6C6EC)
            )
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                state = listState,
            ) {
                // Ready time and note each take one item, together with their divider, and only
                // when their text is non-empty.
                if (order.readyTime.value.isNotEmpty()) {
                    item {
                        HistoryOrderReadyTime(vmHomeUi, order)
                        HorizontalDivider(
                            color = Color(0xFFDADADA)
                        )
                    }
                }
                if (order.note.value.isNotEmpty()) {
                    item {
                        HistoryOrderNoteCard(order, vmHomeUi)
                        HorizontalDivider(
                            color = Color(0xFFDADADA)
                        )
                    }
                }
                // Compose lazy lists reject duplicate keys, so every dish in an order needs a
                // distinct beanUniqueId. A null contentType puts all dish rows in one reuse group.
                items(
                    count = order.dishes.size,
                    key = { order.dishes[it].beanUniqueId },
                    contentType = { null }
                ) {
                    ItemHistoryOrderItem(order.dishes[it], vmHomeUi)
                }
            }
        }
        // Voided orders get a large "void" stamp over the list
        if (isVoidOrder.value) {
            // The stamp is declared after the list, so inside the box it draws on top of it.
            val voidText = resources.getString(R.string.void_text)
            Text(
                text = voidText,
                modifier = with(scope) { Modifier.align(Alignment.Center) },
                style = TextStyle(
                    color = Color(0xFFFFA5A5).copy(alpha = 0.7f),
                    fontSize = 120.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 5.sp
                )
            )
        }
        // Declared last, the image draws over both the list and the stamp. It is shown only while
        // isScrollable is true.
        if (isScrollable)
            Image(
                painter = painterResource(R.drawable.bottom_ellipse_icons),
                contentDescription = "",
                modifier = with(scope) {
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .align(Alignment.BottomCenter)
                },
                contentScale = ContentScale.Crop
            )
    }
}
