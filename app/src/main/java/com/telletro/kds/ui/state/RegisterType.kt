package com.telletro.kds.ui.state

/**
 * 注册来源类型
 */
enum class RegisterType {
    /**
     * Records which flow started registration: ordering, confirmation or payment.
     */
    ORDER,      // 下单
    CONFIRM,    // 确认单
    PAY         // 支付注册
}
