/*
 * Card swipe state: either idle, or processing with a message.
 */
package com.telletro.kds.ui.state

sealed class CardSwipeState {
    data object Init: CardSwipeState()
    class Processing(val message: String) : CardSwipeState()
}
