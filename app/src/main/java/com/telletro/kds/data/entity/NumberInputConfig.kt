package com.telletro.kds.data.entity

/**
 * @brief 数量输入对话框配置
 * @Description sourceType:请求源
 */
class NumberInputConfig(
    var sourceType: Int,
    var initialNum: String,
    var maxNum:String,
    val totalNum: String,
)
