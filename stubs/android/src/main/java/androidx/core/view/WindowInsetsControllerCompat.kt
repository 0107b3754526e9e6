// Stand-in for androidx.core.view.WindowInsetsControllerCompat (androidx.core:core): hands on to the window's
// framework WindowInsetsController.
package androidx.core.view

import android.view.Window
import android.view.WindowInsetsController

/**
 * Forwards to the window's WindowInsetsController; when the window has none, calls do nothing and
 * getters give 0 or false, where androidx.core falls back to system UI visibility flags.
 */
class WindowInsetsControllerCompat internal constructor(window: Window) {
    private val controller: WindowInsetsController? = window.insetsController

    fun hide(types: Int) {
        controller?.hide(types)
    }

    fun show(types: Int) {
        controller?.show(types)
    }

    var systemBarsBehavior: Int
        get() = controller?.systemBarsBehavior ?: 0
        set(value) {
            controller?.systemBarsBehavior = value
        }

    var isAppearanceLightStatusBars: Boolean
        get() = appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        set(value) = setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, value)

    var isAppearanceLightNavigationBars: Boolean
        get() = appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        set(value) = setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, value)

    private fun appearance(flag: Int): Boolean = ((controller?.systemBarsAppearance ?: 0) and flag) != 0

    private fun setAppearance(flag: Int, on: Boolean) {
        controller?.setSystemBarsAppearance(if (on) flag else 0, flag)
    }

    companion object {
        const val BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
