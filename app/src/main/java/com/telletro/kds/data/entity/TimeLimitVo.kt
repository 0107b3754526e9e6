package com.telletro.kds.data.entity

import com.telletro.kds.ui.widget.picker.TimeVo

/**
 * A daily time range, by default the whole day.
 */
data class TimeLimitVo(
    val startTime: TimeVo = TimeVo.TIME_ZERO,
    val endTime: TimeVo = TimeVo.TIME_END
)
