/*
 * Describes fragment navigation requests as a closed set: push a fragment, reset to a single
 * fragment, or pop back with a fallback event for when nothing can be popped.
 */
package com.telletro.kds.ui.base.route

import android.os.Bundle
import androidx.fragment.app.Fragment

sealed class FragmentEvent {
    class PopBack(val curEvent: FragmentEvent) : FragmentEvent()
    class Add(
        val name: String,
        val clz: Class<out Fragment>,
        val bundles: Bundle? = null,
        val pre: FragmentEvent? = null
    ) : FragmentEvent()

    class Singleton(val name: String, val clz: Class<out Fragment>, val bundles: Bundle? = null) :
        FragmentEvent()

    /**
     * Unwraps nested PopBack events down to the inner event and returns the pre link of an Add; a
     * Singleton gives null.
     */
    fun getPreEvent(): FragmentEvent? {
        return when (this) {
            is Add -> {
                return pre
            }
            is PopBack -> {
                curEvent.getPreEvent()
            }
            else -> null
        }
    }
}
