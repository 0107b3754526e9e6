/*
 * Maps each banner speed to a label and a millisecond interval: SLOW waits 9 seconds and FAST 3.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R

enum class BannerSpeedMode(val desc: Int, val interval: Long) {
    SLOW(R.string.slow, 9000L),
    NORMAL(R.string.normal, 6000L),
    FAST(R.string.fast, 3000L),
}
