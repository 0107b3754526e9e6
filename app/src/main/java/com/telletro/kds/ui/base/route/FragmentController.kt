/*
 * Extension functions that turn a FragmentEvent into FragmentManager transactions on one container
 * view. handleFragmentEvent dispatches by event type: Add pushes a fragment, Singleton first
 * empties the back stack and then pushes, and PopBack pops one entry unless only one remains. Each
 * push is recorded on the back stack under the event's name and allows reordering.
 */
package com.telletro.kds.ui.base.route

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.telletro.kds.util.log.LocalLog

fun FragmentActivity.handleFragmentEvent(containerId: Int, event: FragmentEvent) {
    LocalLog.d("AAAA", "handleFragmentEvent: $event")
    when (event) {
        is FragmentEvent.PopBack -> fragmentBack(containerId, event)
        is FragmentEvent.Singleton -> fragmentSingleton(
            containerId,
            fg = event.clz,
            tag = event.name,
            bundles = event.bundles
        )

        is FragmentEvent.Add -> fragmentAdd(
            containerId,
            fg = event.clz,
            tag = event.name,
            bundles = event.bundles
        )
    }
}

/**
 * Pops only while more than one entry exists, so the last fragment is never removed: a count of 3
 * drops to 2, while a count of 1 stays 1.
 */
fun FragmentActivity.fragmentBack(containerId: Int, event: FragmentEvent.PopBack) {
    val backStackEntryCount = supportFragmentManager.backStackEntryCount
    // With an empty back stack, nothing can be popped, so the wrapped event is run instead.
    if (backStackEntryCount == 0) {
        handleFragmentEvent(containerId, event.curEvent)
    } else if (backStackEntryCount > 1) {
        supportFragmentManager.popBackStack()
    }
}

fun FragmentActivity.fragmentAdd(
    containerId: Int,
    fg: Class<out Fragment>,
    tag: String? = null,
    bundles: Bundle? = null
) {
    supportFragmentManager.beginTransaction()
        .add(containerId, fg, bundles, tag)
        .addToBackStack(tag)
        .setReorderingAllowed(true)
        .commit()
}

fun FragmentActivity.fragmentReplace(containerId: Int, tag: String, fg: Class<out Fragment>) {
    supportFragmentManager.beginTransaction()
        .replace(containerId, fg, null)
        .addToBackStack(tag)
        .setReorderingAllowed(true)
        .commit()
}

fun FragmentActivity.fragmentSingleton(
    containerId: Int,
    fg: Class<out Fragment>,
    tag: String? = null,
    bundles: Bundle? = null
) {
    // The pop is queued ahead of this commit, so the new fragment ends up as the only back stack
    // entry.
    cleanTask()
    supportFragmentManager.beginTransaction()
        .add(containerId, fg, bundles, tag)
        .addToBackStack(tag)
        .setReorderingAllowed(true)
        .commit()
}

/**
 * Does nothing when the back stack is already empty.
 */
fun FragmentActivity.cleanTask() {
    val fragmentManager = supportFragmentManager
    if (fragmentManager.backStackEntryCount > 0) {
        val bottomBackEntry = fragmentManager.getBackStackEntryAt(0)
        // An inclusive pop by the bottom entry's name removes that entry and every entry above it.
        fragmentManager.popBackStack(bottomBackEntry.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
