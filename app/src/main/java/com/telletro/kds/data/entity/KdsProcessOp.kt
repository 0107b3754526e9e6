package com.telletro.kds.data.entity

import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.kit

/**
 * deviceGroupId's default is read from the account settings when each instance is built, so it
 * keeps the group value current at that moment.
 */
class KdsProcessOp(
    val schemeId: String? = null, // 出品方案ID（多个使用逗号分隔）
    val orderId: String = "", // 订单/退单ID
    val opType: Int = KdsStateEnum.NONE.code,// 状态ID
    val singlePrint: Boolean = false, // 是否整单操作
    val items: List<Item>? = null, //List 菜品
    val deviceGroupId: String? = kit().account().settings.deviceOpGroupId.value,
) {
    // 状态ID as the operation logs read it
    val stateCode: Int get() = opType

    class Attr(
        val OPId: String = "", //String 属性ID
        val name: String = "", //String 属性名称
        val stateCode: Int? = null, //Integer 属性状态（对应枚举） 看 KdsStateEnum
        val quantity: Double? = null, //Double 属性数量
    )

    class Item(
        val OPId: String = "", //String 菜品ID（如果为品,则该ID标识品的规格ID）
        val name: String = "", //String 菜品名（仅供显示）
        val stateCode: Int? = null, //Integer 菜品状态（对应枚举） 看 KdsStateEnum
        val quantity: Double? = null, //Double 菜品数量
        val attrs: List<Attr>? = null, //List 属性
    )
}
