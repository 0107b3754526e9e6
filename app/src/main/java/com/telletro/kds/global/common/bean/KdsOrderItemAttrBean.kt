/*
 * Holds one attribute record of an order item, its nested sub-attributes and local processing
 * state; the local* properties read and write currentOpState rather than the kdsState, kdsOpId and
 * kdsProcessedQuality fields.
 */
package com.telletro.kds.global.common.bean

/**
 * As a data class, equals, hashCode and copy use only constructor fields; copy reuses the same
 * currentOpState reference, so setting a local* property on a copy also changes the original.
 */
data class KdsOrderItemAttrBean(
        var orderAttrId: String = "",
        var orderId: String = "",
        var oPId: String = "",
        var attrId: String = "",// 属性ID
        var itemId: String = "",
        var name: String = "",// 名字
        var cnName: String? = "", //属性中文名称
        var kitchenName: String? = "",// 名字
        var kitchenCnName: String? = "", //属性中文名称
        var dishType: Int = 0,// 属性类型
        var tagType: Int = 0,
        var actionType: Int = 0,
        var quitDishReason: String? = null,// 退菜理由
        var num: Long = 0,// 属性数量
        var sequence: Long = 0,
        var deletedAt: Long = 0,//删除标记（删除时间）
        var isDeleted: Int = 0,//删除状态
        var terminalUpdatedAt: Long = 0,
        var terminalCreatedAt: Long = 0,
        //本地更新状态相关
        var kdsState: Int = 0,
        var kdsOpId: String = "",// 操作人id
        var kdsProcessedQuality: Double = -1.0, //处理进度  -1 初始化
        var kdsStartTime: Long = 0, // 开始处理Kds属性的时间
        var kdsUpdateTime: Long = 0, // 修改Kds属性的时间
        var subAttrs: List<KdsOrderItemAttrBean> = emptyList(),
        var kdsGroupOpStates: String? = null,
        var groupOpStates: List<KdsGroupOpState>? = null,
        var currentOpState: KdsGroupOpState = KdsGroupOpState(),
) {
    /**
     * Has no backing field: the value lives only in currentOpState, so it can differ from the
     * kdsState constructor field.
     */
    var localKdsState: Int
        set(value) {
            currentOpState.kdsState = value
        }
        get() = currentOpState.kdsState

    var localKdsOpId: String
        set(value) {
            currentOpState.kdsOpId = value
        }
        get() = currentOpState.kdsOpId

    /**
     * Same pattern for progress; for example, setting 0.5 here leaves kdsProcessedQuality at its
     * -1.0 default.
     */
    var localKdsProcessedQuality: Double
        set(value) {
            currentOpState.kdsProcessedQuality = value
        }
        get() = currentOpState.kdsProcessedQuality
}
