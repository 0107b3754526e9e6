package com.telletro.kds.util

import android.app.Activity
import android.view.MotionEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Counts touch-downs (first and further pointers) in a sliding window. When a burst goes past
 * [LIMIT] downs within [WINDOW_MILLIS], isLimitReached gives true once; it gives false once the
 * window has calmed down below the limit again.
 */
class TouchEventTracker {

    companion object {
        private const val WINDOW_MILLIS = 1000L
        private const val LIMIT = 15
    }

    private val downTimes = ArrayDeque<Long>()

    private var limitReached = false

    private val _isLimitReached = MutableSharedFlow<Boolean>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val isLimitReached: Flow<Boolean> = _isLimitReached.asSharedFlow()

    /**
     * Starts a fresh count for the activity that is being created.
     */
    fun init(activity: Activity) {
        synchronized(downTimes) {
            downTimes.clear()
            limitReached = false
        }
    }

    /**
     * @param action MotionEvent action (masked)
     * @param time event time in milliseconds
     */
    fun record(action: Int, x: Float, y: Float, time: Long) {
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) return
        synchronized(downTimes) {
            downTimes.addLast(time)
            while (downTimes.isNotEmpty() && time - downTimes.first() > WINDOW_MILLIS) {
                downTimes.removeFirst()
            }
            val over = downTimes.size > LIMIT
            if (over != limitReached) {
                limitReached = over
                _isLimitReached.tryEmit(over)
            }
        }
    }
}
