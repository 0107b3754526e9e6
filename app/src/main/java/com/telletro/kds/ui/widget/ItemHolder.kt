/*
 * Open base class pairing a tab index with a Head or Content type.
 */
package com.telletro.kds.ui.widget

open class ItemHolder(val tabIndex: Int, val type: ItemType)
