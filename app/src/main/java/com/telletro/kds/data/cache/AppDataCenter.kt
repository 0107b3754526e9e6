package com.telletro.kds.data.cache

import com.evrivex.clientlib.entity.MerchantInfoBean
import com.telletro.kds.app.AppBranch
import com.telletro.kds.control.viewmodel.factory.SingletonFactory
import com.telletro.kds.ui.state.LocaleInfo
import java.util.Locale

object AppDataCenter {
    @JvmStatic
    fun getMerchantId(): String {
        return if (AppBranch.isMockDev) {
            "606"
        } else {
            // The cast throws if the state holds null or another type.
            val merchantInfoBean =
                SingletonFactory.mainModel.shopInfoState.value as MerchantInfoBean
            // A missing shopId returns the four-letter text "null", not a Kotlin null.
            merchantInfoBean.shopId ?: "null"
        }
    }

    @JvmStatic
    fun getToken():String {
        return "000000111";
    }
    @JvmStatic
    fun getMerchant():MerchantInfoBean{
        return SingletonFactory.mainModel.shopInfoState.value as MerchantInfoBean;
    }
    @JvmStatic
    fun getLocal():Locale{
        return (SingletonFactory.settingModel.appLocale.value as LocaleInfo).locale
    }

}
