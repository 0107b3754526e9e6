/*
 * Immutable snapshot of the ordering settings, with derived flags for a minimum order amount, the
 * PAD scene and whether ordering is currently outside business hours. Every default describes a
 * dine-in kiosk with no limits and no business-day schedule.
 */
package com.telletro.kds.data.entity

import com.telletro.kds.data.constants.DineMethod
import com.telletro.kds.data.constants.ExamineType
import com.telletro.kds.data.constants.UseScene
import com.telletro.kds.data.constants.VisitorInfoType

import java.util.Calendar

data class SettingStateVo(
    val key: Int = 0,
    val dineMethod: DineMethod = DineMethod.DINE_IN,
    val useScene: UseScene = UseScene.KIOSK,
    val bilingual: Boolean = false,
    val enableNotes: Boolean = false,
    val examineType: ExamineType = ExamineType.Examine,
    val enableBusinessTime: Boolean = false,
    val businessTime: TimeLimitVo = TimeLimitVo(),
    val closedImage: String? = null,
    val saveCustomerInfo: Boolean = false,
    val memberRegister: Boolean = false,
    val businessTimeList:List<BusinessDayVo> = emptyList(),
    val isCardOnlyPrompt: Boolean = false,
    val minimumOrderAmount: String = "0",
    val visitorInfoTypes: List<VisitorInfoType> = emptyList(),
    val numberTagTypes: List<DineMethod> = emptyList()
) {
    /**
     * Compares the text literally, so "0.00" or an empty string also count as a limit.
     */
    val isLimitOrderAmount: Boolean
        get() = minimumOrderAmount != "0"
    val isPadScene: Boolean
        get() = useScene == UseScene.PAD

    val isOutOfBusinessTime: Boolean
        get() {
            // PAD devices are never treated as closed, whatever the schedule says.
            if (isPadScene) return false
            // Calendar numbers weekdays 1 for Sunday through 7 for Saturday, and these values are
            // matched against each weekday's index.
            val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            // If several entries contain today, only the first one in the list is used.
            val curBusinessDay =
                businessTimeList.firstOrNull { day -> day.weekDayList.any { it.index == today } }

            // No business day configured for today counts as open
            return if (curBusinessDay == null) false
            else !(curBusinessDay.isOpen && curBusinessDay.startTime.isTimeEarlyThanNow() && curBusinessDay.endTime.isTimeLaterThanNow())
        }
}
