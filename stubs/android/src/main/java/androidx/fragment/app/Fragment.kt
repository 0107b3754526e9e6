// Stand-in for androidx.fragment.app.Fragment (androidx.fragment:fragment): made by FragmentManager from its class,
// with the arguments and tag of the transaction that added it.
package androidx.fragment.app

import android.os.Bundle

open class Fragment {
    var arguments: Bundle? = null

    var tag: String? = null
        internal set

    internal var containerId: Int = 0
}
