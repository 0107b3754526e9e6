/*
 * Order statuses with their integer codes and names; NO_DEFINE, code -1, stands for an
 * unrecognised status.
 */
package com.telletro.kds.global.common.types

enum class OrderStatusEnum(val status: Int, val desc: String) {
    NO_DEFINE(-1, "noDefine"),
    COMPLETED(1, "completed"),
    UNCOMPLETED(4, "uncompleted"),
    TABLE_OPENED(5, "tableOpened"),
    CANCELED(10, "canceled"),
}
