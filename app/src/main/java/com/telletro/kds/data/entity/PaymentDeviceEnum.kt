/*
 * Lists the known payment terminal models, each with an empty address.
 */
package com.telletro.kds.data.entity

enum class PaymentDeviceEnum(
    var deviceName: String? = null,
    var ipAddress: String?
) {
    PAX_S300("PAX s300", ""),
    Clover("Clover", ""),
}
