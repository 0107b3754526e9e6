/*
 * Lists dine methods with an integer code and a label resource, and answers which methods a
 * configured value allows. ALL counts as allowing both pick-up and dine-in.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R

enum class DineMethod(val method: Int, val text: Int) {
    ALL(0, R.string.pick_up_and_dine_in),
    PICK_UP(11, R.string.take_out),
    DINE_IN(13, R.string.dine_in);

    /**
     * Checks curMethod against this value: PICK_UP.isSupported(DINE_IN) is false, while passing
     * ALL returns true whatever the receiver.
     */
    fun isSupported(curMethod: DineMethod): Boolean {
        return when (curMethod) {
            ALL -> true
            PICK_UP -> supportPickUp()
            DINE_IN -> supportDineIn()
        }
    }

    fun supportAll(): Boolean {
        return this === ALL
    }

    fun supportPickUp(): Boolean {
        return this === PICK_UP || this === ALL
    }

    fun supportDineIn(): Boolean {
        return this === DINE_IN || this === ALL
    }
}
