/*
 * Reads merchant, token and locale values from the models that SingletonFactory caches, so
 * SingletonFactory.init must run before the model-backed getters are called.
 */
package com.telletro.kds.data.cache

import com.evrivex.clientlib.entity.MerchantInfoBean
import com.telletro.kds.app.AppBranch
import com.telletro.kds.control.viewmodel.factory.SingletonFactory
import java.util.Locale

object AppDataCenter {
    @JvmStatic
    fun getMerchantId(): String {
        // The mock branch never reads mainModel, so it works even before init.
        return if (AppBranch.isMockDev) {
            "606"
        } else {
            val merchantInfoBean =
                SingletonFactory.mainModel.shopInfoState.value
            // A missing shopId returns the four-letter text "null", not a Kotlin null.
            merchantInfoBean.shopId ?: "null"
        }
    }

    @JvmStatic
    fun getToken():String {
        // Returns the same token on every call, in any branch.
        return "000000111";
    }
    @JvmStatic
    fun getMerchant():MerchantInfoBean{
        return SingletonFactory.mainModel.shopInfoState.value;
    }
    @JvmStatic
    fun getLocal():Locale{
        return SingletonFactory.settingModel.appLocale.value.locale
    }

}
