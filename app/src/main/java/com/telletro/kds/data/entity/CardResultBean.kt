/*
 * Holds the outcome of a card operation in a mutable data class, with amounts kept as decimal
 * strings that default to "0" and the other text fields defaulting to empty strings.
 */
package com.telletro.kds.data.entity

import com.telletro.kds.util.CommonUtil
import java.math.BigDecimal

data class CardResultBean(
    var type: CardOperationTypeEnum? = null,
    var paymentPlatformType: Int = 0,
    var transId: String? = "",
    var authCode: String? = "",
    var cardType: String? = "",
    var cardLastNum: String? = "",
    var cardFirstNum: String? = "",
    var cardMethod: String? = "",
    var mId:String? = "",
    var aId:String? = "",
    var cardDeviceSN:String? = "",
    var batchNum:String? = "",
    var paymentDeviceIp:String? = "",
    var baseAmount:String? = "0",
    var tipAmount:String?="0",
    var requestedAmount:String? = "0",
    var approvedAmount:String? = "0",
    var amountDue:String? = "0", //付款可能为部分付款，此字段为剩余待支付金额
    var expDate:String? = "",
    var originReceiveData:String? = ""
) {
    /**
     * Uses compareTo rather than equals, so scale is ignored: requested "10.00" and approved "10"
     * count as complete, while approved "6" does not; a null amount falls back to "0" through
     * CommonUtil.checkNull.
     */
    fun isPayComplete() = BigDecimal(CommonUtil.checkNull(requestedAmount,"0")).compareTo(BigDecimal(CommonUtil.checkNull(approvedAmount,"0"))) == 0
}
