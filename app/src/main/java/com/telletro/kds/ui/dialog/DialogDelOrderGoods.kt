/*
 * Shows a modal prompt asking the user to confirm deleting order goods, with Confirm and Cancel
 * buttons side by side. Confirm only runs onConfirm, which does nothing by default, and Cancel
 * runs the same onDismiss given to the dialog. The dialog never hides itself after Confirm, so the
 * caller must remove it from composition in onConfirm.
 */
package com.telletro.kds.ui.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.ui.style.BaseComposeDialog
import com.telletro.kds.ui.style.ColorYellow
import com.telletro.kds.ui.widget.NormalButton

/**
 * Asks the user to confirm deleting order goods.
 */
@Composable
fun DialogDelOrderGoods(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit = {}
) {
    // The dialog spans 70% of the available width, and dismissible = false is handed to
    // BaseComposeDialog together with onDismiss.
    BaseComposeDialog(modifier = Modifier.fillMaxWidth(0.7f), dismissible = false, onDismiss = onDismiss) {
        // The 200dp height includes the 15dp padding on each side, leaving 170dp for the prompt
        // and the buttons.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives the prompt whatever the 56dp button row leaves, so 170 - 56 =
            // 114dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Modifier.align(Center) overrides the box's TopStart alignment, so the prompt
                // sits in the middle of the 114dp area.
                Text(
                    text = stringResource(R.string.dialog_delete_prompt),
                    fontSize = 14.sp,
                    color = Color(0xFF4A4A4A),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons have weight 1f, so they split the row width equally after the 14dp
                // spacer.
                NormalButton(
                    content = {
                        Text(text = stringResource(id = R.string.common_confirm), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    },
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    color = Color.White,
                    shape = RoundedCornerShape(16.dp),
                    stroke = BorderStroke(1.dp, Color(0xFFE3E6EA)),
                    onclick = onConfirm
                )
                Spacer(modifier = Modifier.width(14.dp))
                // Cancel is filled yellow and has no border, while Confirm is white with a grey
                // outline.
                NormalButton(
                    content = {
                        Text(text = stringResource(id = R.string.cancel), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    },
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    color = ColorYellow,
                    shape = RoundedCornerShape(16.dp),
                    onclick = onDismiss
                )
            }
        }
    }
}
