/*
 * Holds the tip settings for a payment and parcels them as two ints followed by three strings,
 * which createFromParcel reads back in the same order. This layout is also embedded inline in
 * PaymentSettingsBean's parcel, so reordering these writes shifts that class's stream too.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

data class PaymentTipBean(
    val calculateType: Int = 2,
    val tipEnable: Int = 1,
    val dineInOption: String? = "",
    val pickupOption: String? = "",
    val deliveryOption: String? = "",
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(calculateType)
        parcel.writeInt(tipEnable)
        // The option strings are nullable, and writeString keeps null apart from an empty string,
        // so readString restores a null as null.
        parcel.writeString(dineInOption)
        parcel.writeString(pickupOption)
        parcel.writeString(deliveryOption)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PaymentTipBean> {
        override fun createFromParcel(parcel: Parcel): PaymentTipBean {
            return PaymentTipBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<PaymentTipBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTipBean> = Creator()
    }
}
