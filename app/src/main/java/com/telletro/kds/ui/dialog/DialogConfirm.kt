/*
 * Shows a modal confirmation card in Jetpack Compose. ConfirmDialog places the card from
 * ConfirmDialogContent inside a Dialog window that ignores back presses and outside taps, so only
 * the two buttons lead to onDismissListener. The dialog stays on screen for as long as the caller
 * keeps composing ConfirmDialog. The preview draws the same card directly, with fixed strings and
 * empty callbacks.
 */
package com.telletro.kds.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telletro.kds.R

@Preview
@Composable
fun PreviewConfirmDialog() {
    // Material3 TextButton takes its text colour from primary, so cyan makes the two buttons stand
    // out on the dark scheme.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color.Cyan,
            secondary = Color.Cyan
        )
    ) {
        ConfirmDialogPreviewContent()
    }
}

/**
 * 显示一个确认对话框。
 *
 * @param modifier 用于修饰对话框的修饰符。
 * @param title 对话框的标题。
 * @param content 对话框的内容。
 * @param confirmText 确认按钮的文本。
 * @param cancelText 取消按钮的文本。
 * @param onCancel 当取消按钮被点击时调用的回调函数。
 * @param onConfirm 当确认按钮被点击时调用的回调函数。
 * @param onDismissListener 当对话框被关闭时调用的回调函数。
 */
@Composable
fun ConfirmDialog(
    modifier: Modifier = Modifier,
    title: @Composable () -> String = { "" },
    content: @Composable () -> String = { "" },
    confirmText: @Composable () -> String = { stringResource(R.string.confirm_text) },
    cancelText: @Composable () -> String = { stringResource(R.string.cancel) },
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onDismissListener: () -> Unit = {},
) {
    // Density is read here, outside the dialog window, and provided again inside it, so the card
    // is laid out with the caller's density.
    val density = LocalDensity.current
    // Because both dismiss flags are false, onDismissRequest is not triggered by back or outside
    // taps.
    Dialog(
        onDismissRequest =onDismissListener,
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false,
        )
    ) {
        CompositionLocalProvider(LocalDensity provides density) {
            // The arguments are positional, so their order must match ConfirmDialogContent, where
            // modifier comes fifth and onDismissListener comes before onCancel.
            ConfirmDialogContent(title, content, confirmText, cancelText, modifier, onDismissListener, onCancel, onConfirm)
        }
    }
}

@Composable
fun ConfirmDialogPreviewContent() {
    ConfirmDialogContent({ "Title" }, { "Content" }, { "OK" }, { "Cancel" }, Modifier, {}, {}, {})
}

/**
 * Card of the confirm dialog. The dialog cannot close itself, so each button runs its callback and
 * then onDismissListener.
 */
@Composable
fun ConfirmDialogContent(
    title: @Composable () -> String,
    content: @Composable () -> String,
    confirmText: @Composable () -> String,
    cancelText: @Composable () -> String,
    modifier: Modifier,
    onDismissListener: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The card is always 600 dp wide, whatever the screen size; width is appended after the
    // caller's modifier.
    Card(modifier = modifier.width(600.dp)) {
        Column(Modifier.padding(30.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            // The text lambdas are called during composition, so they may use stringResource; by
            // default the title and content are empty.
            Text(title(), fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(content(), fontSize = 24.sp)
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // Cancel sits to the left of confirm, and each button calls its own action before
                // the dismiss callback.
                TextButton(onClick = { onCancel(); onDismissListener() }) { Text(cancelText(), fontSize = 24.sp) }
                TextButton(onClick = { onConfirm(); onDismissListener() }) { Text(confirmText(), fontSize = 24.sp) }
            }
        }
    }
}
