package com.telletro.kds.ui.page.recall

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.modifier.stableClickable

// Header row of a recalled order: number, order type, update time, table and waiter.
@Composable
private fun ItemProcessOrderHeader(
    data: ItemHomeOrder,
    itemClick: (order: ItemHomeOrder) -> Unit,
    fontSize: State<FontSizeTypeEnum> = mutableStateOf(FontSizeTypeEnum.FONT_SIZE_MEDIUM),
    resources: Resources,
    model: HomeOrderViewModel,
) {
    // Only the top corners are rounded: the two-argument RoundedCornerShape sets topStart and
    // topEnd, leaving the bottom corners square. Background and click come before padding, so the
    // padded area is tinted and clickable too. Clicks pass the whole item and only work while
    // data.isEnableClick is true.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                color = Color(0xFF515167),
                shape = RoundedCornerShape(AppDesign.dp_10, AppDesign.dp_10)
            )
            .stableClickable(
                enable = data.isEnableClick.value,
                500L,
                onClick = { itemClick(data) }
            )
            .padding(
                PaddingValues(
                    horizontal = AppDesign.dp_10,
                    vertical = AppDesign.dp_10,
                )
            ),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        //start
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The "#" flag has its own font size, separate from the number, so it stays the same
            // when the number shrinks.
            Text(
                text = "#",
                style = TextStyle(
                    color = Color.White,
                    fontSize = fontSize.value.orderNoFlag,
                    fontWeight = FontWeight.Bold,
                )
            )

            Spacer(modifier = Modifier.width(4.dp))

            // Reading orderNo.value here makes this header recompose when the order number
            // changes.
            data.orderNo.value.let { orderNoStr ->
                Text(
                    text = orderNoStr,
                    style  = TextStyle(
                        color = Color.White,
                        fontSize = when(orderNoStr.length > 2){
                            // Numbers longer than two characters switch to orderNo3 with maxLines
                            // = 1. For example, "7" and "42" use orderNo, but "123" uses orderNo3.
                            true -> fontSize.value.orderNo3
                            else -> fontSize.value.orderNo
                        },
                        fontWeight = FontWeight.Bold
                    ),
                    maxLines = 1
                )
            }
        }

        // There is a fixed 20dp gap after the number block. The center column then takes all
        // remaining width through weight(1f).
        Spacer(modifier = Modifier.width(20.dp))

        //center
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            //top
            Row (
                modifier = Modifier
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                //Order Type
                Text(
                    text = data.orderTypeLangName.value?.takeIf { it.isNotEmpty() } ?: resources.getString(data.orderType.intValue),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(min = 130.dp),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = fontSize.value.orderType,
                        fontWeight = FontWeight.Bold
                    )
                )

                // The update time always uses 22.sp and W300, whatever FontSizeTypeEnum is
                // selected.
                Text(
                    text = data.orderUpdateTime.value,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.W300,
                    )
                )
            }

            Spacer(modifier = Modifier.width(3.dp))

            //bottom
            Row (
                modifier = Modifier
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Each visible field gets weight(1f). With both the table and the waiter shown,
                // they split the row evenly. widthIn keeps the table at least 130dp wide. An empty
                // table name shows the no-data placeholder instead of a blank.
                if (model.isShowOrderTableName.value) {
                    //table
                    Text(
                        text = data.tableName.value.ifEmpty { resources.getString(R.string.no_data_placeholder) },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(
                                min = 130.dp,
                            ),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = fontSize.value.tableName,
                            fontWeight = FontWeight.W400
                        ),
                    )
                }

                // The waiter is shown only when the view model flag is set. Its cell keeps at
                // least 120dp and pushes the name to the end edge.
                if (model.isShowOrderWaiter.value){
                    //waiter
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 120.dp)
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        // An empty waiter name falls back to the same no-data placeholder. A long
                        // name is cut to one line with an ellipsis.
                        Text(
                            text = data.waiterName.value.ifEmpty { resources.getString(R.string.no_data_placeholder) },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = fontSize.value.waiter,
                                fontWeight = FontWeight.W300
                            )
                        )
                    }
                }
            }
        }
    }
}
