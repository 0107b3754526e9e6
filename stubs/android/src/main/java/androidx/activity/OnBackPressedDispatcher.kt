// Stand-in for androidx.activity.OnBackPressedDispatcher, OnBackPressedCallback and the addCallback {} extension
// (androidx.activity:activity). The newest enabled callback handles a back press; with none enabled the fallback runs.
package androidx.activity

abstract class OnBackPressedCallback(enabled: Boolean) {
    var isEnabled: Boolean = enabled

    internal var dispatcher: OnBackPressedDispatcher? = null

    abstract fun handleOnBackPressed()

    fun remove() {
        dispatcher?.remove(this)
    }
}

class OnBackPressedDispatcher(private val fallbackOnBackPressed: Runnable? = null) {
    private val callbacks = ArrayList<OnBackPressedCallback>()

    fun addCallback(onBackPressedCallback: OnBackPressedCallback) {
        onBackPressedCallback.remove()
        callbacks.add(onBackPressedCallback)
        onBackPressedCallback.dispatcher = this
    }

    internal fun remove(onBackPressedCallback: OnBackPressedCallback) {
        callbacks.remove(onBackPressedCallback)
        onBackPressedCallback.dispatcher = null
    }

    fun onBackPressed() {
        val callback = callbacks.lastOrNull { it.isEnabled }
        if (callback != null) callback.handleOnBackPressed() else fallbackOnBackPressed?.run()
    }
}

/** Adds an enabled callback that runs [onBackPressed]. */
fun OnBackPressedDispatcher.addCallback(onBackPressed: OnBackPressedCallback.() -> Unit): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }
    addCallback(callback)
    return callback
}
