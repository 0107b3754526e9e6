/*
 * Holds the tax rules for a payment. It turns an integer rounding code into a RoundingMode and an
 * integer calculation code into an after-discount check, and it parcels both codes as two ints in
 * declaration order.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable
import java.math.RoundingMode

data class PaymentTaxVO(
    val roundingType: Int = 1,
    val calculateType: Int = 1
) : Parcelable {
    val roundType: RoundingMode
        get() {
            // Codes 1 to 4 map to fixed modes, and any other code, such as 0, falls back to
            // HALF_UP. For example, rounding 2.345 to two places gives 2.34 with the default code
            // 1 and 2.35 with code 2.
            return when (roundingType) {
                1 -> RoundingMode.HALF_EVEN
                2 -> RoundingMode.HALF_UP
                3 -> RoundingMode.DOWN
                4 -> RoundingMode.UP
                else -> RoundingMode.HALF_UP
            }
        }

    // calculateType 2 means tax is calculated after discount
    fun afterDiscount(): Boolean {
        // Every other value, including the default 1, returns false.
        return calculateType == 2
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(roundingType)
        parcel.writeInt(calculateType)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PaymentTaxVO> {
        override fun createFromParcel(parcel: Parcel): PaymentTaxVO {
            return PaymentTaxVO(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PaymentTaxVO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTaxVO> = Creator()
    }
}
