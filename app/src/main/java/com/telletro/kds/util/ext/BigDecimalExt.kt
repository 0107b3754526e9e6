package com.telletro.kds.util.ext

import java.math.BigDecimal

fun BigDecimal.isNotZero(): Boolean {
    // Compares the value, so a zero of any scale ("0", "0.0", "0.00") counts as zero.
    return signum() != 0
}
