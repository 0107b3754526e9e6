package com.telletro.kds.transfer.http

/**
 * Progress of a page's request, posted as an event.
 */
sealed class BaseUIState {
    object Processing : BaseUIState()

    object Success : BaseUIState()

    class Failed(val msg: String) : BaseUIState()
}
