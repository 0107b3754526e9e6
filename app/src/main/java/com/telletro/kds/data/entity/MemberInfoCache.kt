/*
 * Holds member data entered during registration and builds the register, login and order-customer
 * objects from it. The register request trims both name parts and formats the birthday, and the
 * login request sends the mobile with the ver field.
 */
package com.telletro.kds.data.entity

import android.text.TextUtils
import com.telletro.kds.data.cache.AppDataCenter
import com.telletro.kds.transfer.http.request.ReqLogin
import com.telletro.kds.transfer.http.request.ReqRegisterMember
import java.text.SimpleDateFormat
import java.util.Date

/**
 * @description 注册会员时缓存用户数据用到
 */
data class MemberInfoCache(

    val merchantId: String = AppDataCenter.getMerchantId(),

    val mobile: String = "",

    val birthdayInfo: BirthdayInfo = BirthdayInfo(),

    val firstName: String = "",

    val lastName: String = "",

    val username: String = "",

    val gender: Gender = Gender.Secrecy,

    val ver: String = "", // 调用验证码里的字段

    val isAgreeAgreement: Boolean = true,

) {
    fun buildRegisterReq(): ReqRegisterMember = ReqRegisterMember(
        merchantId, mobile, getBirthday(),
        firstName.trim(), lastName.trim(), gender.sex
    )

    fun buildLoginReq(): ReqLogin = ReqLogin(merchantId, mobile, ver)

    private fun getBirthday(): String {
        // A timeMillis of 0 means no birthday was set and gives an empty string. Any other value
        // is formatted as yyyy-MM-dd HH:mm:ss using the app locale.
        return if (birthdayInfo.timeMillis == 0L) "" else
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppDataCenter.getLocal()).format(Date(birthdayInfo.timeMillis))
    }

    fun getNameInfo(): UsernameVo = UsernameVo(firstName, lastName)
    /**
     * An empty firstName falls back to username. Otherwise the untrimmed names are joined by one
     * space, so "A" and "B" give "A B".
     */
    fun getMemberName(): String = if (TextUtils.isEmpty(firstName)) username
    else firstName + " " + lastName

    fun getOrderCustomerInfo(): OrderCustomerInfo {
        return OrderCustomerInfo(mobile, getMemberName())
    }
}
