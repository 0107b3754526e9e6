package com.telletro.kds.global.common.bean

/**
 * Equality and hashCode cover every constructor property, including the mutable lists.
 */
data class KdsOrderItemBean(
    var oPId: String = "", // 商品行id oPId
    var orderId: String = "", // 订单Id
    var goodsId: String = "", // 商品id
    var type: Int = 0, // 商品类型 普通商品 套餐商品
    var dishType: Int = 0,
    var goodsName: String? = "", // 商品名
    var enName: String? = "", // 英文名
    var kitchenName: String? = "", // 厨打中文名
    var kitchenEnName: String? = "", // 厨打英文名
    var skuId: String? = "",
    var skuName: String? = "",
    var skuCnName: String? = "",
    var weightEnable: Int = 0, // 是否开启称重 0否1是
    var weightUnitId: Long = 0L, // 称重单位id
    var weightUnit: String? = "", // 称重单位
    var weightCnName: String? = "", // 厨打中文单位
    var goodsWeight: String? = "0.0", // 称重重量
    var quantity: Double = 0.0, // 商品数量   菜品份数
    var sequence: Long = 0L, // 序号
    var saveStatus: Int = -1, // 0更未变 1新增 2修改 -1保存失败 3删除 4数量减 5数量增
    var deletedAt: Long = 0L, // 在具体数据库中的 deleted_at
    var isDeleted: Int = 0, // 商品是否已经删除
    var terminalUpdatedAt: Long = 0L, // 具体设备上保存的时间
    var terminalCreatedAt: Long = 0L, // 具体设备上创建的时间
    var kdsState: Int = 0, // kds状态  待处理、制作中、已完成、已退单
    var kdsOpId: String = "", // kds制作的opId
    var kdsProcessedQuality: Double = -1.0, // kds制作数量,-1为无数量
    var kdsStartTime: Long = 0L, // kds开始制作时间
    var kdsUpdateTime: Long = 0L, // kds制作时间,后台更新
    var attrs: MutableList<KdsOrderItemAttrBean> = mutableListOf(), // 口味
    var kdsGroupOpStates: String? = null, // 后台格式化后的状态
    var groupOpStates: List<KdsGroupOpState>? = null, // 各分组的操作状态
    var currentOpState: KdsGroupOpState = KdsGroupOpState(), // 当前状态组合操作数据
    @Transient
    var printSchemeIds: List<String>? = null // 厨打方案Id
) {

    // Reads currentOpState, not the kdsState property above. These local accessors never touch the
    // top-level kds fields, so the two sets can differ.
    var localKdsState: Int
        get() {
            return currentOpState.kdsState
        }
        // Mutates currentOpState in place. A copy() of this data class shares that object and sees the
        // change.
        set(value) {
            currentOpState.kdsState = value
        }

    var localKdsOpId: String
        get() {
            return currentOpState.kdsOpId
        }
        set(value) {
            currentOpState.kdsOpId = value
        }

    // The top-level field treats -1 as no quantity. Nothing here converts or checks the value.
    var localKdsProcessedQuality: Double
        get() {
            return currentOpState.kdsProcessedQuality
        }
        set(value) {
            currentOpState.kdsProcessedQuality = value
        }
}
