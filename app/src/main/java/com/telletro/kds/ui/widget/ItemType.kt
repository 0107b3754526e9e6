/*
 * Two kinds, Head and Content, stored in ItemHolder.type.
 */
package com.telletro.kds.ui.widget

enum class ItemType {
    Head,
    Content
}
