/*
 * Starts and stops four repeating jobs through ScheduleTools, each bound to a private key and an
 * interval in milliseconds. A stop call targets its job by the same key that the start call used.
 * Only the business-time check has no stop method here.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.util.strategy.ScheduleTools

object ScheduleDefine {
    /**
     * 90,000 ms is 90 seconds; the reconnect, business-time and server-search intervals are 10 s,
     * 1 s and 10 s.
     */
    private const val INTERVAL_NO_OPERATION = 1000L * 90
    private const val INTERVAL_RECONNECT_NETTY = 1000L * 10
    private const val INTERVAL_CHECK_BUSINESS_TIME = 1000L
    private const val INTERVAL_SEARCH_SERVER = 1000L * 10
    private const val KEY_TASK_NO_OPERATION = "key_task_no_operation"
    private const val KEY_TASK_RECONNECT = "key_task_reconnect"
    private const val KEY_CHECK_BUSINESS_TIME = "key_check_business_time"
    private const val KEY_SEARCH_SERVER = "key_search_server"
    /**
     * Public cap of 10, not used by any schedule in this object.
     */
    const val MAX_RECONNECT_SERVER_TIMES = 10

    fun startNoOperationDetection(runnable: Runnable) {
        // Unlike the other start methods, this passes the 90-second interval in the slot where
        // they pass 0.
        ScheduleTools.start(KEY_TASK_NO_OPERATION, true, INTERVAL_NO_OPERATION, INTERVAL_NO_OPERATION, runnable)
    }

    fun stopNoOperationDetection() {
        ScheduleTools.stopTask(KEY_TASK_NO_OPERATION)
    }

    fun startConnectTask(runnable: Runnable) {
        ScheduleTools.start(KEY_TASK_RECONNECT, true, 0, INTERVAL_RECONNECT_NETTY, runnable)
    }

    fun stopConnectTask() {
        ScheduleTools.stopTask(KEY_TASK_RECONNECT)
    }

    fun startCheckBusinessTime(runnable: Runnable) {
        // At 1,000 ms this is the shortest interval here, and this object offers no way to stop
        // it.
        ScheduleTools.start(KEY_CHECK_BUSINESS_TIME, true, 0, INTERVAL_CHECK_BUSINESS_TIME, runnable)
    }

    fun startSearchServer(runnable: Runnable) {
        ScheduleTools.start(KEY_SEARCH_SERVER, true, 0, INTERVAL_SEARCH_SERVER, runnable)
    }

    fun stopSearchServer() {
        ScheduleTools.stopTask(KEY_SEARCH_SERVER)
    }
}
