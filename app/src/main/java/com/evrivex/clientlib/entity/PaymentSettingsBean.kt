/*
 * Carries a merchant's payment settings as a Parcelable with a hand-written parcel layout.
 * writeToParcel and Creator.createFromParcel must handle the same fields in the same order. The
 * nested tip and tax objects are written inline through their own writeToParcel, so changing the
 * field order of either nested class also changes this layout.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

data class PaymentSettingsBean(
    var merchantId: String? = "",
    var transactionFeeName: String? = "",
    var tipVO: PaymentTipBean? = null,
    var taxVO: PaymentTaxVO? = null,
    var posTransactionFee: String? = "0.0", //POS交易费用
    var posTransactionFeeEnable: Int? = 0,//POS交易费用开关
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    // 序列化
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(merchantId)
        dest.writeString(transactionFeeName)

        // 可空字段先写一个标记位，0 表示 null
        dest.apply {
            if(tipVO==null){
                writeInt(0)
            }else{
                writeInt(1)
                // The tip's fields come straight after its marker, and PaymentTipBean.CREATOR
                // later reads exactly those fields back. For example, with no tip but a tax
                // present, the stream holds 0, then 1, roundingType, calculateType.
                tipVO?.writeToParcel(this,flags)
            }

            if(taxVO == null){
                writeInt(0)
            }else{
                writeInt(1)
                taxVO?.writeToParcel(this,flags)
            }
            writeString(posTransactionFee)
            if(posTransactionFeeEnable==null){
                writeInt(0)
            }else{
                writeInt(1)
                // The marker lets a null switch survive the round trip, because writeInt alone
                // cannot represent null.
                writeInt(posTransactionFeeEnable!!)
            }
        }
    }

    class Creator : Parcelable.Creator<PaymentSettingsBean> {
        // 反序列化
        override fun createFromParcel(parcel: Parcel): PaymentSettingsBean {
            // Kotlin evaluates these arguments left to right, so the reads happen in the same
            // order as the writes in writeToParcel.
            return PaymentSettingsBean(
                parcel.readString(),
                parcel.readString(),
                // 可空字段先读一个标记位，0 表示 null
                if (parcel.readInt()==0) null else PaymentTipBean.CREATOR.createFromParcel(parcel),
                if (parcel.readInt()==0) null else PaymentTaxVO.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt()!=0) parcel.readInt() else (null)
            )
        }

        override fun newArray(size: Int): Array<PaymentSettingsBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentSettingsBean> = Creator()
    }
}
