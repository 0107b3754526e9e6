package com.telletro.kds.transfer.http.response

/**
 * requestContent of a PAY_ADJUST cross-device request.
 */
class RequestAdjustTip(
    var orderId: String? = null,
    var tip: String? = null,
)
