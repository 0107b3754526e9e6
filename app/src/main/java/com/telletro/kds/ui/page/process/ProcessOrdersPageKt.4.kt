package com.telletro.kds.ui.page.process

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign

// 制作中订单卡片：头部、菜品内容、取消菜卡片及取消菜弹窗
@Composable
fun ItemProcessOrder(
    modifier: Modifier = Modifier,
    order: ItemHomeOrder,
    vmHomeUi: HomeUiStateViewModel,
    vmHomeOrder: HomeOrderViewModel,
    onOrderClick: ((ItemHomeOrder) -> Unit)? = null,
    onDishClick: ((ItemHomeOrderContent.Dish, Double, Boolean) -> Unit)? = null,
    onAttrClick: ((ItemHomeOrderContent.Attr, Double, Boolean) -> Unit)? = null,
    density: Density = LocalDensity.current,
) {
    val type = LocalMainViewModel.current.resources.value
    val listState: LazyListState = rememberLazyListState()

    // Severe timeout is checked first, so it wins when both flags are set. derivedStateOf
    // recomputes the color only when one of those flag values changes.
    val bgColor: Color by remember {
        derivedStateOf {
            if (order.orderIsSevereTimeout.value) {
                Color(0xFFFF4A4A)
            } else if (order.orderIsTimeout.value) {
                Color(0xFFFF7A00)
            } else {
                Color(0xFF54548D)
            }
        }
    }
    // 是否显示取消菜弹窗
    var showDialog by rememberSaveable { mutableStateOf(false) }
    val fontSizeType = vmHomeUi.fontSizeType.collectAsState()
    // Holds the card's measured size, which is passed to the cancel dialog. It stays IntSize.Zero
    // until the first layout pass.
    var boxSize by remember { mutableStateOf(IntSize.Zero) }

    Box(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
            .onSizeChanged { boxSize = it }
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
                // The !! on type throws if the main view model's resources value is still null
                // when the header is composed.
                ItemProcessOrderHeader(
                    bgColor,
                    order,
                    onOrderClick,
                    fontSizeType,
                    type!!,
                    vmHomeOrder
                )
                BoxWithConstraints {
                    ItemProcessOrderBoxContent(
                        listState,
                        order,
                        density,
                        vmHomeUi,
                        onDishClick,
                        onAttrClick,
                        vmHomeOrder
                    )
                }

        }
            /** 取消菜按钮卡片 */
            if (order.isCancelOrder.intValue == 0 && onDishClick != null) {
                // Keyed on the view model and the order, so the lambda is rebuilt only when either
                // changes and always deletes the current order.
                val deleteProcessingOrder = remember(vmHomeOrder, order) {
                    { vmHomeOrder.deleteProcessingOrder(order) }
                }
                val showDialogLambda = remember(
                    {
                        { showDialog = true }
                    }
                )
                // The cancel card appears only for orders whose isCancelOrder is 0, and only when
                // dish clicks are handled.
                CancelDishCard(deleteProcessingOrder, showDialogLambda)
            }

            // showDialog is saveable, so an open dialog survives activity recreation.
            if (showDialog) {
                    CancelDishDialog(
                        order,
                        vmHomeUi,
                        vmHomeOrder,
                        boxSize,
                        density,
                        hideCancelDishDialog = remember({
                            { showDialog = false }
                        }),
                        deleteProcessingOrder = remember(
                            vmHomeOrder, order
                        ) {
                            { vmHomeOrder.deleteProcessingOrder(order) }
                        })
            }

    }

}
