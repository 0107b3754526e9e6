package com.telletro.kds.ui.style

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun NormalToast(text: String) {
    val context = LocalContext.current
    // This runs in the composable body, so every recomposition shows another toast.
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
