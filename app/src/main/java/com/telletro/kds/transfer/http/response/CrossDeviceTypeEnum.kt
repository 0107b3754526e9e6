package com.telletro.kds.transfer.http.response

enum class CrossDeviceTypeEnum(val type: Int) {
    PAY_ADJUST(1), // 小费
    PAY_BATCH(2), // 结单
    PAY_VOID(3), // 反结账
    CHECK_PAY_DEVICE(4), // 检查是否绑定了刷卡机
}
