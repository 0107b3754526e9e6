// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment:fragment): a ComponentActivity with a
// FragmentManager.
package androidx.fragment.app

import androidx.activity.ComponentActivity

open class FragmentActivity : ComponentActivity() {
    val supportFragmentManager: FragmentManager = FragmentManager()
}
