package com.telletro.kds.data.entity

import com.telletro.kds.ui.widget.picker.TimeVo

/**
 * Business hours shared by the listed week days; isOpen false means closed on those days.
 */
data class BusinessDayVo(
    val weekDayList: List<WeekDayVo> = emptyList(),
    val isOpen: Boolean = true,
    val startTime: TimeVo = TimeVo.TIME_ZERO,
    val endTime: TimeVo = TimeVo.TIME_END
)
