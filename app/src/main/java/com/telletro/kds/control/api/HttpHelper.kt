package com.telletro.kds.control.api

import com.telletro.kds.BuildConfig
import com.telletro.kds.transfer.http.retrofit.HttpManager

object HttpHelper {

    /**
     * Built on first use, so HttpManager.init must have run before.
     */
    val apiService: ApiService by lazy {
        HttpManager.newRetrofit("https://${BuildConfig.API_HOST}/").create(ApiService::class.java)
    }
}
