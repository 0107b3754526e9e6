package com.telletro.kds.data.entity

/**
 * Zero has its own entry, separate from the other number keys.
 */
enum class KeyboardPressEnum {
    /**
     * 数字键
     */
    PRESS_NUMBER,

    /**
     * 数字键
     */
    PRESS_NUMBER_ZERO,

    /**
     * 退格键 删除 <
     */
    PRESS_DELETE,

    /**
     * 外接设备
     */
    PRESS_CONNECT,
}
