/*
 * Runs the view model's delayInit step as a suspending extension.
 */
package com.telletro.kds.control.viewmodel

/**
 * 执行延迟初始化。
 */
internal suspend fun HomeOrderViewModel.delayInitAfterStart() {
    delayInit()
}
