/*
 * Sealed event type for activity pause, resume and destroy, each carrying its Context.
 */
package com.telletro.kds.control.viewmodel

import android.content.Context

sealed class EventActivityLife(val context: Context) {
    class Pause(context: Context) : EventActivityLife(context)
    class Resume(context: Context) : EventActivityLife(context)
    class Destroy(context: Context) : EventActivityLife(context)
}
