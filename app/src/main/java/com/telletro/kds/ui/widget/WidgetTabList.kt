/*
 * Declares only a private log tag constant, named after the file.
 */
package com.telletro.kds.ui.widget

private const val TAG = "WidgetTabList"
