/*
 * Holds one order with its items and group operation states. The local properties delegate to
 * currentOpState, so writing them changes that object and not the top-level kdsState, kdsOpId or
 * kdsPrintSchemeRecalls fields.
 */
package com.telletro.kds.global.common.bean

data class KdsOrderBean(
    var orderId: String = "",
    var orderNo: String = "",
    var orderNoShow: String = "",
    var shopId: String = "",
    var status: Int = 0,
    var note: String? = "",
    var backNote: String? = "",
    var type: Int = 1,//类型
    var dinnerTableName: String? = null,
    var username: String? = null,
    var deletedAt: Long = 0,//删除时间
    var isDeleted: Int = 0,
    var terminalUpdatedAt: Long = 0,//收银机更新时间
    var terminalCreatedAt: Long = 0,//收银机创建时间
    var kdsState: Int = 0,
    var kdsOpId: String = "",
    var kdsPrintSchemeRecalls: String = "",
    var kdsStartTime: Long = 0,
    var kdsUpdateTime: Long = 0,

    var items: List<KdsOrderItemBean> = emptyList(),


    var kdsGroupOpStates: String? = null,// 分组操作状态
    var groupOpStates: List<KdsGroupOpState>? = null,
    var currentOpState: KdsGroupOpState = KdsGroupOpState(),
    var readyTime: Long = 0, // 叫好时间
    @Transient var isFiltered: Boolean = false,
) {
    /**
     * Reads and writes currentOpState.kdsState, so assigning a new currentOpState changes what
     * this returns.
     */
    var localKdsState: Int
        get() = currentOpState.kdsState
        set(value) {
            currentOpState.kdsState = value
        }
    var localKdsOpId: String
        get() = currentOpState.kdsOpId
        set(value) {
            currentOpState.kdsOpId = value
        }
    /**
     * A null kdsPrintSchemeRecalls on currentOpState reads back as an empty string.
     */
    var localKdsPrintSchemeRecalls: String
        get() = currentOpState.kdsPrintSchemeRecalls ?: ""
        set(value) {
            currentOpState.kdsPrintSchemeRecalls = value
        }

    /**
     * Uses readyTime when it is positive, else kdsStartTime; readyTime 0 with kdsStartTime 1000
     * gives 1000.
     */
    val filterWithTime: Long
        get() = if (readyTime > 0) readyTime else kdsStartTime
}
