package com.telletro.kds.util.ext

import java.math.BigDecimal

fun BigDecimal.isNotZero(): Boolean {
    // Compares text, so only a zero with scale 2 counts; "0" or "0.0" reports not zero.
    return toString().equals("0.00").not()
}
