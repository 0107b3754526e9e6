/*
 * Shows the body of a confirm-cancel dialog for one order: a white header with a hint text and a
 * close button, a preview of the order drawn by ItemProcessOrder, and a confirm button. All inputs
 * arrive through the constructor, and the class keeps no Compose state of its own. The caller
 * decides what happens through two callbacks. The close button calls only onDismiss, while the
 * confirm button calls deleteProcessingOrder and then onDismiss. The preview's size is given in
 * pixels and turned into dp with the same density that wraps the content.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.widget.CustomButton
import com.telletro.kds.ui.widget.CustomDensity

/**
 * Implements the composable function type, so an instance can be passed wherever composable
 * content of type () -> Unit is expected. To show a different order, construct a new instance,
 * because every value is read from these fields.
 */
class CancelDishDialogContent(
    private val density: Density,
    private val contentSize: IntSize,
    private val order: ItemHomeOrder,
    private val homeUiStateViewModel: HomeUiStateViewModel,
    private val homeOrderViewModel: HomeOrderViewModel,
    private val resources: Resources,
    private val deleteProcessingOrder: () -> Unit,
    private val onDismiss: () -> Unit,
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        // contentSize is converted to dp with this same density below, so both must describe the
        // same screen. For example, 1200 px wide at density 2.0 gives a 600.dp order card.
        CustomDensity(density = density) {
            // The 760.dp cap bounds the whole column, and Modifier.width on the card respects that
            // bound. For example, 1600 px at density 2.0 asks for 800.dp, but the card is clamped
            // to 760.dp.
            Column(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .background(
                        color = Color(0xFFF6F7FB),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .padding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the top corners are rounded, so the white header stays inside the column's
                // 10.dp rounded corners while its bottom edge meets the grey body.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
                        )
                        .padding(
                            PaddingValues(
                                horizontal = 40.dp,
                                vertical = 20.dp
                            )
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The text is looked up through the passed-in resources on each recomposition,
                    // not through the composition's own context.
                    Text(
                        text = resources.getString(R.string.order_cancel_hint_text),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // Closing only dismisses; the order is left untouched.
                    IconButton(
                        modifier = Modifier.size(40.dp),
                        onClick = {
                            onDismiss()
                        }
                    ) {
                        // The content description is a fixed literal, so accessibility services
                        // read it the same way in every locale.
                        Image(
                            painter = painterResource(id = R.drawable.ic_close),
                            contentDescription = "close"
                        )
                    }
                }
                // The dialog's height adds up as the header, plus 50.dp, the card height, 50.dp,
                // the 80.dp button and 40.dp. A 400 px card at density 2.0 gives the header plus
                // 420.dp.
                Spacer(modifier = Modifier.height(50.dp))
                // contentSize is in pixels; convert to dp with the given density
                ItemProcessOrder(
                    modifier = Modifier
                        .width((contentSize.width / density.density).dp)
                        .height((contentSize.height / density.density).dp),
                    order = order,
                    vmHomeUi = homeUiStateViewModel,
                    vmHomeOrder = homeOrderViewModel,
                    null,
                    null,
                    null
                )
                // The column wraps its widest child, so the fixed 420.dp button keeps the dialog
                // at least that wide, up to the 760.dp cap, even when the card is narrower.
                Spacer(modifier = Modifier.height(50.dp))
                // This button is the only path in this dialog that calls deleteProcessingOrder.
                CustomButton(
                    modifier = Modifier
                        .width(420.dp)
                        .height(80.dp),
                    text = resources.getString(R.string.okay_text)
                ) {
                    // The order is deleted before the dialog is dismissed, so the removal has
                    // already started when this content goes away.
                    deleteProcessingOrder()
                    // This runs only after deleteProcessingOrder returns. If that callback throws,
                    // the dialog is not dismissed from here.
                    onDismiss()
                }
                // The column's padding() call adds no space, so this spacer alone keeps the button
                // off the bottom edge of the grey background.
                Spacer(modifier = Modifier.height(40.dp))
            }
        }
    }
}
