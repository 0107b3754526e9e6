/*
 * Maps each usage scene to a string id and a label: KIOSK is "1" and PAD is "0".
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R

enum class UseScene(val id: String, val text: Int) {
    KIOSK("1", R.string.use_by_kiosk),
    PAD("0", R.string.use_by_pad);
}
