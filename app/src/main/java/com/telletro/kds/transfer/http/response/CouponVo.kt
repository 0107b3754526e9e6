/*
 * Holds one coupon record and derives its display texts and discount from it. discountType picks
 * the mode: 1 means a fixed discountAmount, and any other value means the fraction in
 * discountPercent. couponAmountText, getDiscountAmount and getDiscountPercent each branch on that
 * same field, so a new type value falls into the percentage branch everywhere. Nothing is stored
 * beyond the constructor values.
 */
package com.telletro.kds.transfer.http.response

import com.telletro.kds.util.BD100
import com.telletro.kds.util.TimeUtils
import com.telletro.kds.util.cents2dollar
import com.telletro.kds.util.divideScale
import com.telletro.kds.util.simplify
import com.telletro.kds.util.time.TimeTools
import java.math.BigDecimal

data class CouponVo(
    val code: String,
    val couponId: Int,
    val purchaseType: Int,
    val availableType: Int = 0, //0-- 所有渠道可用, 1--点餐机, 2--POS, 3--三方渠道
    val discountAmount: Int = 1000,//优惠金额
    val discountPercent: String = "0.10",//优惠百分比
    val discountType: Int = 1,// 1: 指定优惠金额 2: 指定优惠比例
    val createTime: Long = TimeTools.getNextDayTime(),
    val startTime: Long = TimeTools.getPreDayTime(),
    val endTime: Long = TimeTools.getNextDayTime(),
    val isForever: Int = 1, //是否永久有效：1是 2否
    val minAmount: Int = 2000, //最低消费金额
    val pointsShareEnable: Int = 1,// 使用积分
    val repertoryNum: Int = Int.MAX_VALUE,//可领取数量
    val spentStock: Int = Int.MAX_VALUE,//已领取数量
    val status: Int = 2,//优惠券状态 1：未开始 2：进行中 3：暂停中 4：已结束 5：已下架 99: 删除
    val userLimitNum: Int = 1,//使用数量
    val userType: Int = 1// 可使用的用户类型：1 全员可用 2 新用户可用
) {
    /**
     * 显示的优惠金额
     */
    val couponAmountText: String
        get() {
            // discountPercent holds a fraction such as "0.10", so it is scaled by BD100 before
            // display.
            val discountPercentBd = BigDecimal(discountPercent).multiply(BD100)
            val discountPercentStr = simplify(discountPercentBd).stripTrailingZeros().toPlainString()
            return if (discountType == 1) {
                "$${cents2dollar(discountAmount)} OFF"
            } else {
                "$discountPercentStr% OFF"
            }
        }

    fun getDiscountAmount(subtotal: Int): BigDecimal {
        return if (discountType == 1) {
            BigDecimal(discountAmount)
        } else {
            // Not rounded: a subtotal of 5000 with "0.10" gives 500.00 at scale 2.
            BigDecimal(subtotal).multiply(BigDecimal(discountPercent))
        }
    }

    fun getDiscountPercent(subtotal: Int): String {
        return if (discountType == 1) {
            // Gives the fixed amount as a share of the subtotal: 1000 off 5000 passes 100000 and
            // 5000 to divideScale.
            divideScale(BigDecimal(100 * discountAmount), BigDecimal(subtotal))
                .stripTrailingZeros().toPlainString()
        } else {
            val percent = BigDecimal(discountPercent).multiply(BD100)
            simplify(percent).stripTrailingZeros().toPlainString()
        }
    }

    val couponDesc: String
        get() = if (purchaseType == 1) {
            code
        } else {
            "$code | Minimum order amount $${cents2dollar(minAmount)}."
        }
    val overdueDesc: String
        get() {
            return "Valid until ${TimeUtils.getUSTime(endTime)}"
        }

    fun isLimitTime(): Boolean{
        // Any value other than 1, not just 2, counts as time-limited.
        return isForever != 1
    }

    fun isNewMemberOnly(): Boolean{
        return userType == 2
    }
}
