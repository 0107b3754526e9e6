package com.telletro.kds.transfer.http.response

data class UpgradeDetailBean(
    val appName: String,
    val appSize: Long = 0,
    val appType: Int = 3,
    val appUrl: String = "",
    val appVersion: String = "0.0.0",
    val id: Int = 0,
    val platform: Int = 1,
    val updateDesc: String = "新版本  更新了首页  菜单",
    val updateType: Int = 1,
    val uploadTime: Long = System.currentTimeMillis(),
    val wgtUrl: String = ""
){
     // Version with dots stripped, compared as a number against 10011
     val isAvailable:Boolean
         get() {
             // An unparseable version keeps this default, so it is reported unavailable.
             var vc:Int = 10011
             try {
                 // For example, "10.0.12" becomes 10012, which counts as available.
                 vc = appVersion.replace(".","").toInt()
             }catch (_:Exception){}
             return vc > 10011
         }

}
