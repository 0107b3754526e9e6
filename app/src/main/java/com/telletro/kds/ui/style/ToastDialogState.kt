/*
 * Sealed state type for a toast dialog, with a singleton Hide case.
 */
package com.telletro.kds.ui.style

sealed class ToastDialogState {
    data object Hide : ToastDialogState()

}
