/*
 * Pairs the two examine settings with codes 1 and 2 and label resources.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R

enum class ExamineType(val type: Int, val text: Int) {
    NoExamine(1, R.string.examine_no_need),
    Examine(2, R.string.examine_need);
}
