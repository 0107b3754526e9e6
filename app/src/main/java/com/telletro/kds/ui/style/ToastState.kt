/*
 * Immutable data holding a toast's visibility flag and message, hidden by default.
 */
package com.telletro.kds.ui.style

data class ToastState(
    val isShow: Boolean = false,
    val message: String = ""
)
