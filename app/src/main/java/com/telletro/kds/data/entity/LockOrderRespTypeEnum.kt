/*
 * Maps lock-order response kinds to fixed integer codes one through five.
 */
package com.telletro.kds.data.entity

enum class LockOrderRespTypeEnum(val type: Int) {
    ENTER_ENABLE(1),
    WAIT(2),
    ENTER_DISABLE(3),
    OTHER_REFUSE(4),
    OTHER_AGREE(5);
}
