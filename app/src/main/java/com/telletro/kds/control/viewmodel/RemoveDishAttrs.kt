/*
 * Removes from a dish's attrs every entry equal to any element of removedAttrs, duplicates
 * included.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

/**
 * 移除菜品属性
 */
internal suspend fun removeDishAttrs(
    dish: ItemHomeOrderContent.Dish,
    removedAttrs: List<ItemHomeOrderContent.Attr>
) {
    dish.attrs.removeAll(removedAttrs)
}
