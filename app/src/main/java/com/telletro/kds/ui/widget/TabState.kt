/*
 * Integer constants for a tab's state; the annotation is kept in source only.
 */
package com.telletro.kds.ui.widget

/**
 * Allowed on fields and types to mark integers that hold one of the four constants.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class TabState {
    companion object {
        const val NORMAL = 1
        const val PRECHECK = 2
        const val CHECK = 3
        const val NEXTCHECK = 4
    }
}
