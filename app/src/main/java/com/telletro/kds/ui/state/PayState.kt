package com.telletro.kds.ui.state

/**
 * 支付状态描述
 */
enum class PayState {
    PAY_START,                  // 开始支付
    PAY_PARTIAL,                // 部分支付成功
    PAY_FAILED,                 // 订单支付失败
    PAY_SUBMIT_RETRY,           // 提交重试
    PAY_HOST_DISCONNECT,        // 主机连接失败
    PAY_MEAL_CHANGE,            // 餐次变更
    /**
     * Print states come after a successful payment; PAY_PRINT_FAILED does not mean the payment
     * failed.
     */
    PAY_PRINT_START,            // 支付成功打印开始
    PAY_PRINT_SUCCESS,          // 支付打印成功
    PAY_PRINT_FAILED,           // 支付打印失败
}
