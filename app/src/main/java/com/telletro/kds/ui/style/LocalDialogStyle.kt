/*
 * Builds the app's dialog frames on one base. BaseComposeDialog shows a white card with 12dp
 * rounded corners, wrapped in AppTheme, inside a Compose Dialog. Every other dialog here passes
 * its modifier and onDismiss to that base. Each one then stacks a bold title row with a close
 * widget, the caller's content, and optional buttons in a centred Column. The single onDismiss
 * callback reaches the close widget, the dialog's own dismiss request and, where there is one, the
 * cancel button.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.telletro.kds.R
import com.telletro.kds.ui.theme.AppTheme
import com.telletro.kds.ui.widget.HorizontalFill
import com.telletro.kds.ui.widget.HorizontalMargin
import com.telletro.kds.ui.widget.WhiteButton
import com.telletro.kds.ui.widget.WidgetClose
import com.telletro.kds.ui.widget.YellowButton

/**
 * Full-width header row with the title first, then HorizontalFill, then a WidgetClose that calls
 * onDismiss. DialogBaseConfirm and DialogBaseConfirmSmallBtn use it, but SimpleButtonDialog and
 * DialogBaseTitle build the same row inline, so a header change has to be made in three places.
 */
@Composable
fun CommonDialogHead(
    modifier: Modifier = Modifier,
    title: String,
    onDismiss: () -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        BoldText(
            text = title,
            color = ColorBlack,
            fontSize = size17sp,
        )
        HorizontalFill()
        WidgetClose(
            onClose = onDismiss,
        )
    }
}


/**
 * The dismissible flag only gates the Dialog's onDismissRequest (back press or tap outside). Close
 * widgets and cancel buttons in the wrappers call onDismiss directly, so passing false does not
 * stop them from dismissing.
 */
@Composable
fun BaseComposeDialog(
    modifier: Modifier = Modifier,
    dismissible: Boolean = true,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Turning off usePlatformDefaultWidth drops the platform's default dialog width limit, so the
    // caller's modifier decides how wide the card is.
    Dialog(
        onDismissRequest = {if (dismissible) onDismiss() }, properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        AppTheme {
            Card(
                modifier = modifier,
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White,
                ),
                elevation = CardDefaults.cardElevation(),
            ) {

                // The material3 Card gives its content a ColumnScope, which is the receiver the
                // content lambda needs.
                content()
            }
        }
    }
}


/**
 * This dialog never passes dismissible, so it always takes the default true and back press or an
 * outside tap always calls onDismiss. Both the close widget and the dismiss request use the same
 * callback.
 */
@Composable
fun SimpleButtonDialog(
    modifier: Modifier = Modifier,
    title: String,
    confirmText: String = stringResource(R.string.confirm_text),
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    BaseComposeDialog(
        modifier = modifier,
        onDismiss = onDismiss
    ) {
        Column(
            modifier = Modifier
                .padding(20.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                BoldText(
                    text = title,
                    color = ColorBlack,
                    fontSize = size17sp
                )
                HorizontalFill()
                WidgetClose(
                    onClose = onDismiss,
                )
            }

            content()

            // fillMaxWidth(0.86f) takes 86% of the width left after the 20dp padding, and the
            // Column's CenterHorizontally alignment centres the button.
            YellowButton(
                modifier = Modifier
                    .height(40.dp)
                    .fillMaxWidth(0.86f),
                text = confirmText,
                radius = 8.dp,
                onClickListener = onConfirm
            )
        }
    }

}


/**
 * This frame has a title and content but no buttons. Padding comes from contentPadding and is
 * applied after fillMaxWidth, so it insets the content inside the full width. The default
 * PaddingValues() adds no padding, which leaves the header flush with the card's edges.
 */
@Composable
fun DialogBaseTitle(
    modifier: Modifier = Modifier,
    title: String,
    contentPadding: PaddingValues = PaddingValues(),
    dismissible: Boolean = true,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    BaseComposeDialog(
        modifier = modifier,
        dismissible = dismissible,
        onDismiss = onDismiss
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                BoldText(
                    text = title,
                    color = ColorBlack,
                    fontSize = size17sp
                )
                HorizontalFill()
                WidgetClose(
                    onClose = onDismiss,
                )
            }

            content()

        }
    }

}


/**
 * A single confirm button, 56dp tall, inside 30dp padding. No radius is passed, so YellowButton
 * uses its own default corner radius.
 */
@Composable
fun DialogBaseConfirm(
    modifier: Modifier = Modifier,
    title: String,
    confirmText: String = stringResource(R.string.confirm_text),
    dismissible: Boolean = true,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    BaseComposeDialog(
        modifier = modifier,
        dismissible = dismissible,
        onDismiss = onDismiss
    ) {
        Column(
            modifier = Modifier
                .padding(30.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            CommonDialogHead(
                title = title,
                onDismiss = onDismiss
            )

            // Nothing spaces the content from the header or the button, so any gap has to come
            // from the content itself.
            content()

            YellowButton(
                modifier = Modifier
                    .height(56.dp)
                    .fillMaxWidth(0.86f),
                text = confirmText,
                onClickListener = onConfirm
            )
        }
    }

}


/**
 * The cancel button calls onDismiss, the same callback as the close widget. Dismissing through
 * cancel therefore cannot be told apart from closing the dialog.
 */
@Composable
fun DialogBaseConfirmSmallBtn(
    modifier: Modifier = Modifier,
    title: String,
    confirmText: String = stringResource(R.string.confirm_text),
    cancelText: String = stringResource(R.string.cancel),
    dismissible: Boolean = true,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    BaseComposeDialog(
        modifier = modifier,
        dismissible = dismissible,
        onDismiss = onDismiss
    ) {
        Column(
            modifier = Modifier
                .padding(18.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            CommonDialogHead(
                title = title,
                onDismiss = onDismiss
            )

            content()

            // The row is fixed at 40dp and both buttons fill that height. The two weight(1f)
            // buttons split whatever width is left after the 12dp margin equally; for example, a
            // 300dp row gives (300 − 12) / 2 = 144dp per button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                WhiteButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    text = cancelText,
                    radius = 8.dp,
                    onClickListener = onDismiss
                )

                HorizontalMargin(width = 12.dp)

                YellowButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    text = confirmText,
                    radius = 8.dp,
                    onClickListener = onConfirm
                )
            }


        }
    }
}
