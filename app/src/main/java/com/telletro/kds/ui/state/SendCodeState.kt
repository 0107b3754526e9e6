/*
 * Send-code button state: enabled, or disabled with seconds remaining.
 */
package com.telletro.kds.ui.state

/**
 * 发送验证码按钮状态
 */
sealed class SendCodeState {
    data object Enable: SendCodeState()
    class Disable(val countDownSecond: Int) : SendCodeState()

    fun isEnable() = this is Enable
}
