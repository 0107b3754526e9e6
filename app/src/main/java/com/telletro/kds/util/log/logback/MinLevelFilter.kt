/*
 * Logback filter that returns onMatch for events at or above the configured level and onMismatch
 * for events below it. It starts only once level is set, and until then it answers NEUTRAL.
 */
package com.telletro.kds.util.log.logback

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.filter.AbstractMatcherFilter
import ch.qos.logback.core.spi.FilterReply

/**
 * 只会记录大于等于指定级别{@param level}的日志
 */

class MinLevelFilter : AbstractMatcherFilter<ILoggingEvent>() {

    var level: Level? = null

    override fun decide(event: ILoggingEvent): FilterReply {
        if (!isStarted()) {
            return FilterReply.NEUTRAL
        }
        return if (event.level.toInt() >= (level ?: Level.ERROR).toInt()) onMatch else onMismatch
    }

    override fun start() {
        if (level != null) {
            super.start()
        }
    }
}
