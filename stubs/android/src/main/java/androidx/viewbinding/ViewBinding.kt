// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding): a generated binding's root view.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
