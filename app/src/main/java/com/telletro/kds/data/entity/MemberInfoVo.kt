package com.telletro.kds.data.entity

import android.text.TextUtils

/**
 * @brief 会员信息
 */
data class MemberInfoVo(
    //id (string): 会员ID ,
    val id: String,
    //birthday (string): 生日 ,
    val birthday: String?,
    //firstName (string): 名称 ,
    val firstName: String,
    //lastName (string): 姓 ,
    val lastName: String,
    //email (string): 电子邮件 ,
    val email: String?,
    //firstAct (string): 接触 ,
    val firstAct: String?,
    //headImg (string): 头像 ,
    val headImg: String?,
    //lastAct (string): 上次接触
    val lastAct: String?,
    //lastDingStyle (integer): 点餐类型 ,
    val lastDingStyle: Int?,
    //lastTakeAddressId (integer): 收货地址Id ,
    val lastTakeAddressId: Int?,
    //merchantId (integer): 商户Id ,
    val merchantId: Int,
    //mobile (string): 手机号码 ,
    val mobile: String,
    //sex (integer): 性别   0未知  1 男  2 女 ,
    val sex: Int,
    //smsOpen (integer): 是否开启短信通知  0 关闭  1 开启 ,
    val smsOpen: Int,
    //sysId (string): 登录sysId ,
    val sysId: String?,
    //totalPoints (string): 会员积分 ,
    val totalPoints: String,
    //totalPointsDiscount (integer): 积分抵扣金额 ,
    val totalPointsDiscount: Int,
    //type (integer): 会员类型  1 客户  2 门店员工 ,
    val type: Int?,
    //userTagVOList (Array[UserTag], optional): 用户标签 ,
    val userTagVOList: List<UserTagVO>?,
    //username (string): 用户名称 ,
    val username: String,
    //visitNum (integer): 来访次数
    val visitNum: Int
) {
    /**
     * An empty firstName falls back to username; otherwise firstName and lastName are joined with
     * one space.
     */
    val memberName: String
        get() = if (TextUtils.isEmpty(firstName)) {
            username
        } else {
            "$firstName $lastName"
        }
    /**
     * Same fallback as memberName, but without lastName.
     */
    val shortMemberName: String
        get() = if (TextUtils.isEmpty(firstName)) {
            username
        } else {
            firstName
        }

    val shortNameAndMobile: String
        get() {
            // Keeps only the last four characters; numbers shorter than four are shown whole. For
            // example "13812345678" gives "5678", so the label reads "Name (*5678)".
            val memberPhoneNumber =
                if(mobile.length < 4) mobile else mobile.substring(mobile.length-4)
            return "$shortMemberName (*$memberPhoneNumber)"
        }

    /**
     * Built anew on every read from mobile and the full memberName.
     */
    val orderCustomerInfo: OrderCustomerInfo
       get() {
            return OrderCustomerInfo(mobile, memberName)
        }
}
