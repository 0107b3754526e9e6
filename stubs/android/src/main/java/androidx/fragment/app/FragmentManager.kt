// Stand-in for androidx.fragment.app.FragmentManager and FragmentTransaction (androidx.fragment:fragment): keeps the
// added fragments and a back stack of committed transactions; popping a transaction undoes its adds and removes.
// Transactions run when committed.
package androidx.fragment.app

import android.os.Bundle

class FragmentManager {
    private val added = ArrayList<Fragment>()
    private val backStack = ArrayList<FragmentTransaction>()

    interface BackStackEntry {
        val name: String?
    }

    val backStackEntryCount: Int
        get() = backStack.size

    fun getBackStackEntryAt(index: Int): BackStackEntry = backStack[index]

    fun beginTransaction(): FragmentTransaction = FragmentTransaction(this)

    /** Pops the top back stack entry. */
    fun popBackStack() {
        if (backStack.isNotEmpty()) pop(backStack.size - 1)
    }

    /** Pops the entries above the newest one named [name], and that one too with [POP_BACK_STACK_INCLUSIVE]. */
    fun popBackStack(name: String?, flags: Int) {
        val index = if (name == null) -1 else backStack.indexOfLast { it.name == name }
        if (name != null && index < 0) return
        val inclusive = flags and POP_BACK_STACK_INCLUSIVE != 0
        val downTo = when {
            name == null && !inclusive -> backStack.size - 1
            inclusive -> maxOf(index, 0)
            else -> index + 1
        }
        for (i in backStack.size - 1 downTo downTo) pop(i)
    }

    private fun pop(index: Int) {
        val transaction = backStack.removeAt(index)
        transaction.added.forEach { added.remove(it) }
        added.addAll(transaction.removed)
    }

    internal fun execute(transaction: FragmentTransaction) {
        transaction.removed.forEach { added.remove(it) }
        added.addAll(transaction.added)
        if (transaction.addToBackStack) backStack.add(transaction)
    }

    internal fun fragmentsIn(containerId: Int): List<Fragment> = added.filter { it.containerId == containerId }

    companion object {
        const val POP_BACK_STACK_INCLUSIVE = 1
    }
}

class FragmentTransaction internal constructor(private val manager: FragmentManager) : FragmentManager.BackStackEntry {
    internal val added = ArrayList<Fragment>()
    internal val removed = ArrayList<Fragment>()
    internal var addToBackStack = false

    override var name: String? = null
        private set

    fun add(containerViewId: Int, fragmentClass: Class<out Fragment>, args: Bundle?, tag: String?): FragmentTransaction {
        added += fragmentClass.getDeclaredConstructor().newInstance().apply {
            arguments = args
            this.tag = tag
            containerId = containerViewId
        }
        return this
    }

    fun replace(containerViewId: Int, fragmentClass: Class<out Fragment>, args: Bundle?): FragmentTransaction {
        removed += manager.fragmentsIn(containerViewId)
        return add(containerViewId, fragmentClass, args, null)
    }

    fun addToBackStack(name: String?): FragmentTransaction {
        addToBackStack = true
        this.name = name
        return this
    }

    /** Kept for callers; this stand-in always runs a transaction's operations in order. */
    fun setReorderingAllowed(reorderingAllowed: Boolean): FragmentTransaction = this

    fun commit(): Int {
        manager.execute(this)
        return if (addToBackStack) manager.backStackEntryCount - 1 else -1
    }
}
