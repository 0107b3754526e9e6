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
     // Version read as a version code, two digits a part ("1.0.11" is 10011, the app's own), compared against 10011
     val isAvailable:Boolean
         get() {
             // An unparseable version keeps this default, so it is reported unavailable.
             var vc:Int = 10011
             try {
                 // For example, "2.0.0" becomes 20000, which counts as available.
                 vc = appVersion.split(".").fold(0) { code, part -> code * 100 + part.toInt() }
             }catch (_:Exception){}
             return vc > 10011
         }

}
