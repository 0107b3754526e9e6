// Stand-in for androidx.core.view.WindowCompat (androidx.core:core): hands on to the framework Window.
package androidx.core.view

import android.view.View
import android.view.Window

object WindowCompat {
    @JvmStatic
    fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
    }

    // The view is nullable because android-all's findViewById is annotated @Nullable, which Android's SDK stubs are not.
    @JvmStatic
    fun getInsetsController(window: Window, view: View?): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window)
}
