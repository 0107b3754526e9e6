package com.telletro.kds.ui.style

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun NormalToast(text: String) {
    val context = LocalContext.current
    // This runs in an effect keyed on the text, so the toast shows once per text.
    LaunchedEffect(text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
