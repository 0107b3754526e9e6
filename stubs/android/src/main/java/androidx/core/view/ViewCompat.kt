// Stand-in for androidx.core.view.ViewCompat (androidx.core:core): hands on to the framework View.
package androidx.core.view

import android.view.View

object ViewCompat {
    // The view is nullable because android-all's findViewById is annotated @Nullable, which Android's SDK stubs are not.
    @JvmStatic
    fun getRootWindowInsets(view: View?): WindowInsetsCompat? = view?.rootWindowInsets?.let { WindowInsetsCompat(it) }
}
