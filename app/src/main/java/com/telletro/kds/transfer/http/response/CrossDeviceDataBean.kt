package com.telletro.kds.transfer.http.response

import com.evrivex.clientlib.ResponseProtocol

/**
 * A request relayed from another device of the shop ([type] is a [CrossDeviceTypeEnum] type);
 * the answer goes back in [executeResponse].
 */
data class CrossDeviceDataBean(
    var type: Int = 0,
    var requestContent: String? = null,
    var executeResponse: ResponseProtocol<Any>? = null,
)
