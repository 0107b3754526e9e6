package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable

// Draws the header row of a process order item: order number, type,
// time passed, table name and waiter name.
@Composable
private fun ItemProcessOrderHeader(
    backgroundColor: Color,
    order: ItemHomeOrder,
    onConfirmOrder: ((ItemHomeOrder) -> Unit)?,
    fontSizeType: State<FontSizeTypeEnum>,
    resources: Resources,
    viewModel: HomeOrderViewModel
) {
    // The header is clickable only when the order allows it and a confirm callback was passed; a
    // null callback always leaves the header inert.
    val isEnableClick = order.isEnableClick.value && onConfirmOrder != null
    // Only the top corners are rounded, so the header joins the item body below with square
    // corners.
    val headerShape = RoundedCornerShape(
        topStart = AppDesign.dp_10,
        topEnd = AppDesign.dp_10,
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(backgroundColor, headerShape)
            .stableClickable(isEnableClick, 500L) {
                // The safe call stays because the null check lives in isEnableClick rather than an
                // if, so Kotlin does not smart-cast the parameter inside this lambda.
                onConfirmOrder?.invoke(order)
            }
            .padding(PaddingValues(vertical = AppDesign.dp_10, horizontal = AppDesign.dp_10)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // 左侧
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = "#",
                style = TextStyle(
                    fontSize = fontSizeType.value.orderNoFlag,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = order.orderNo.value,
                maxLines = 1,
                style = TextStyle(
                    fontSize = if (order.orderNo.value.length > 2) {
                        fontSizeType.value.orderNo3
                    } else {
                        fontSizeType.value.orderNo
                    },
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            )
        }

        Spacer(modifier = Modifier.width(20.dp))

        // 右侧
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // 右侧第一行
            Row(
                modifier = Modifier.wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // A null or empty localized type name falls back to orderType, which is read as a
                // string resource id. An id that is not a valid string resource makes getString
                // throw Resources.NotFoundException.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(min = 130.dp),
                    text = order.orderTypeLangName.value?.takeIf { it.isNotEmpty() }
                        ?: resources.getString(order.orderType.intValue),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        fontSize = fontSizeType.value.orderType,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                )

                // The elapsed time has no weight, so it keeps its full width while the type name
                // beside it ellipsizes.
                Text(
                    text = order.timePassed.value,
                    style = TextStyle(
                        fontSize = fontSizeType.value.orderTime,
                        color = Color.White,
                        fontWeight = FontWeight.W300
                    )
                )
            }

            Spacer(modifier = Modifier.width(3.dp))

            // 右侧第二行
            Row(
                modifier = Modifier.wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The table name shows only when the view model's flag is on. An empty name shows
                // the shared placeholder so the row never collapses.
                if (viewModel.isShowOrderTableName.value) {
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 130.dp),
                        text = order.tableName.value.ifEmpty {
                            resources.getString(R.string.no_data_placeholder)
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = fontSizeType.value.tableName,
                            color = Color.White,
                            fontWeight = FontWeight.W400
                        )
                    )
                }

                // The waiter sits in its own weighted Row with End arrangement, so the name stays
                // right-aligned whether or not the table name is shown.
                if (viewModel.isShowOrderWaiter.value) {
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 120.dp)
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        Text(
                            text = order.waiterName.value.ifEmpty {
                                resources.getString(R.string.no_data_placeholder)
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                fontSize = fontSizeType.value.waiter,
                                color = Color.White,
                                fontWeight = FontWeight.W300
                            )
                        )
                    }
                }
            }
        }
    }
}
