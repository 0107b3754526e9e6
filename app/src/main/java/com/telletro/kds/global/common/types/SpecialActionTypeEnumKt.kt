/*
 * Resolves an action code to its enum entry, and reports whether an action is of the no, less or
 * only kind.
 */
@file:JvmName("SpecialActionTypeEnumKt")

package com.telletro.kds.global.common.types

/**
 * Scans the entries in order; unmatched codes, e.g. 9, return NONE.
 */
fun getActionType(type: Int): SpecialActionTypeEnum {
    for (sate in SpecialActionTypeEnum.entries) {
        if (type == sate.type) return sate
    }
    return SpecialActionTypeEnum.NONE
}

/**
 * 判断是否为 无/少/只 类型
 */
fun isActionTypeFree(type: SpecialActionTypeEnum): Boolean {
    if (type == SpecialActionTypeEnum.NO) return true
    if (type == SpecialActionTypeEnum.LESS) return true
    if (type == SpecialActionTypeEnum.ONLY) return true

    return false
}
