/*
 * Integer codes for the connection state and for loading failures, gathered into an IntDef
 * annotation so Lint can check that an annotated Int takes only these values. NORMAL is 16, and
 * each error code is NORMAL plus one to seven, so the errors run from 17 to 23. ConnectionState
 * treats only NORMAL as healthy.
 */
package com.telletro.kds.ui.state

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * 连接状态常量
 */
@IntDef(
    ErrorCode.NORMAL,
    ErrorCode.ERROR_CONNECTION,
    ErrorCode.ERROR_GET_TOP_MENU,
    ErrorCode.ERROR_GET_CATEGORY,
    ErrorCode.ERROR_GET_TAG,
    ErrorCode.ERROR_GET_TIP_CONFIG,
    ErrorCode.ERROR_QUERY_DINNER_TABLE,
    ErrorCode.ERROR_UPDATE_PAY_DEVICE
)
@Target(AnnotationTarget.FILE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE,
    AnnotationTarget.TYPE_PARAMETER)
/**
 * Source retention keeps the annotation for compile-time checks only, so it never appears in
 * compiled classes.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ErrorCode {
    companion object {
        // 正常状态
        const val NORMAL = 16

        // 连接状态异常
        const val ERROR_CONNECTION = NORMAL + 1

        // 顶部菜单获取异常
        const val ERROR_GET_TOP_MENU = NORMAL + 2

        // 分类获取异常
        const val ERROR_GET_CATEGORY = NORMAL + 3

        // 标签获取异常
        const val ERROR_GET_TAG = NORMAL + 4

        // 小费配置获取异常
        const val ERROR_GET_TIP_CONFIG = NORMAL + 5

        // 查询餐桌异常
        const val ERROR_QUERY_DINNER_TABLE = NORMAL + 6

        // 更新支付设备设置异常
        const val ERROR_UPDATE_PAY_DEVICE = NORMAL + 7
    }
}
