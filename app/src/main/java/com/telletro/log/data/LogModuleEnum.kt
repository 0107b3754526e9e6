package com.telletro.log.data

/**
 * The module a log record belongs to. type is the code stored in LogMsg.module; the descriptions
 * are the record titles in Chinese and English.
 */
enum class LogModuleEnum(val type: Int, val descriptionZh: String, val descriptionEn: String) {
    OTHER(1, "其他", "Other"),
    CRASH(2, "崩溃", "Crash"),
    CONNECT(3, "连接", "Connect"),
    SETTER(4, "设置", "Setting"),
    PRINT(5, "打印", "Printer"),
    ORDER(6, "订单", "Order")
}
