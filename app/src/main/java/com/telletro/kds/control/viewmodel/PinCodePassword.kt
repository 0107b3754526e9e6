/*
 * Holds a PIN value together with a flag for whether it was entered.
 */
package com.telletro.kds.control.viewmodel

data class PinCodePassword(
    val value: String = "",
    val isInput: Boolean = false
)
