// Stand-in for androidx.core.view.WindowInsetsCompat (androidx.core:core): wraps the framework WindowInsets.
package androidx.core.view

import android.graphics.Insets
import android.view.WindowInsets

/**
 * Wraps the framework insets; getInsets returns android.graphics.Insets here, unlike
 * androidx.core, which returns androidx.core.graphics.Insets.
 */
class WindowInsetsCompat(private val insets: WindowInsets) {

    fun getInsets(typeMask: Int): Insets = insets.getInsets(typeMask)

    object Type {
        @JvmStatic
        fun statusBars(): Int = WindowInsets.Type.statusBars()

        @JvmStatic
        fun navigationBars(): Int = WindowInsets.Type.navigationBars()

        @JvmStatic
        fun systemBars(): Int = WindowInsets.Type.systemBars()

        @JvmStatic
        fun ime(): Int = WindowInsets.Type.ime()
    }
}
