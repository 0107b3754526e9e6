/*
 * Lists the special-requirement actions for a dish, each with an integer type code and a label
 * string resource.
 */
package com.telletro.kds.global.common.types

import androidx.annotation.StringRes
import com.telletro.kds.R

enum class SpecialActionTypeEnum(
    val type: Int,
    @StringRes val desc: Int
) {
    /**
     * NONE, type 0, is also what getActionType returns for unknown codes.
     */
    NONE(0, R.string.special_requirement_no_action),
    ADD(1, R.string.special_requirement_add),
    MORE(2, R.string.special_requirement_more),
    LESS(3, R.string.special_requirement_less),
    NO(4, R.string.special_requirement_no),
    ONLY(5, R.string.special_requirement_only),
    CHANGE(6, R.string.special_requirement_change),
    SIDE(7, R.string.special_requirement_side),
}
