/*
 * Links a table order and user to a device's msn; every field defaults to an empty string.
 */
package com.telletro.kds.data.entity

data class MsnHolderBean(
    var tableOrderId:String? = "",
    //用户名称和id
    var userName:String? = "",
    var userId:String? = "",
    //绑定的设备名称
    var deviceName:String? = "",
    //生成的msn
    var msn:String? = ""
)
