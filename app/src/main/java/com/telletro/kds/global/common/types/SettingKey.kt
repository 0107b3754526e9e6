/*
 * Collects the string keys under which settings are stored and read. They cover voice and display
 * toggles, dish counts, languages, server address, timeouts, font size, saved filters, device
 * name, shop data and device group data.
 */
package com.telletro.kds.global.common.types

/**
 * Declared as an annotation whose companion holds compile-time String constants, referenced as
 * SettingKey.NAME; RUNTIME retention keeps the annotation visible to reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class SettingKey {
    companion object {

        // 语音是否开启
        const val VOICE_ENABLED = "voice_enabled"

        // 是否显示桌位、服务员
        const val SHOW_ORDER_TABLE_NAME = "show_order_table_name"
        const val SHOW_ORDER_WAITER = "show_order_waiter"

        // 菜品统计
        const val SHOW_DISH_COUNTS = "SHOW_DISH_COUNTS"

        // 菜品统计的位置
        const val SHOW_DISH_COUNTS_POSITION = "SHOW_DISH_COUNTS_POSITION"

        // 第一语言
        const val FIRST_LANGUAGE = "first_language"

        // 第二语言
        const val SECOND_LANGUAGE = "second_language"

        // 服务端 ip 地址
        const val IP_ADDRESS = "server_ip_address"

        // 订单超时
        const val ORDER_TIMEOUT = "order_timeout"

        // 超严重超时时间
        const val ORDER_SEVERE_TIMEOUT = "severe_timeout"

        // 是否显示下单时间
        const val SHOW_ORDER_ADD_TIME = "show_order_add_time"

        // 字体大小
        const val FONT_SIZE = "font_size"

        // 上次筛选保存的类型
        const val FILTER_ORDER_TYPE = "filter_order_type"
        /**
         * Kept beside FILTER_ORDER_TYPE so that the last chosen printer scheme filter can be
         * restored.
         */
        const val FILTER_PRINTER_SCHEME_ID = "filter_printer_scheme_id"

        // KDS 设备名称
        const val DEVICE_NAME = "kds_device_name"

        // 商店信息
        const val SHOP_INFO = "shop_info"

        // 切换分组 id
        const val DEVICE_OP_GROUP_ID = "DEVICE_OP_GROUP_ID"
        // 设备分组更新时间
        const val DEVICE_OP_GROUP_UPDATE_TIME = "DEVICE_OP_GROUP_UPDATE_TIME"
        // KDS 自己设备的分组 id
        const val MINE_DEVICE_OP_GROUP_ID = "MINE_DEVICE_OP_GROUP_ID"

        // 菜品统计排序方式
        const val DISH_COUNTS_SORT_TYPE = "DISH_COUNTS_SORT_TYPE"

    }
}
