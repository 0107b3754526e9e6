/*
 * Describes a payment terminal and reads back the first one stored through SPTools.
 */
package com.telletro.kds.data.entity

import android.content.Context
import com.telletro.kds.data.cache.SPTools

data class PaymentDevice(
    var deviceName: String,
    var ipAddress: String? = null,
    var userID: String? = null,
    var shopId:String? = null,
    var icon: Int? = null,
    var cardDeviceSN: String? = "",
    val paymentPlatformType: Int = 1
) {
    companion object{
        const val PAX_S300 = "PAX s300"
        const val Clover = "Clover"

        /**
         * Returns the first saved device, or null when SPTools gives null or an empty list.
         */
        fun getPaymentDevice(context: Context): PaymentDevice? {
            val paymentDeviceList = SPTools.getPayDevice(context)

            return if (!paymentDeviceList.isNullOrEmpty()) {
                paymentDeviceList[0]
            } else {
                null
            }
        }
    }
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isOnline: Boolean = false

    /**
     * Passes an empty userID; shopId and icon stay null.
     */
    constructor(
        deviceName: String,
        ipAddress: String?,
        cardDeviceSN: String?
    ) : this(deviceName, ipAddress, "", cardDeviceSN = cardDeviceSN)
}
