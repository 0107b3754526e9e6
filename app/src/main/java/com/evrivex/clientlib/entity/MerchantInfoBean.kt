/*
 * Parcelable holder of shop details: writeToParcel writes four strings then the int, and Creator
 * reads them back in that order, so both sides must change together.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

data class MerchantInfoBean(val msn: String? = null,
                            val shopId: String? = null,
						        val shopName: String? = null,
						        val shopIcon: String? = null,
                            val pinCodeLength: Int = 4) : Parcelable {
	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	override fun describeContents(): Int = 0
	override fun writeToParcel(dest: Parcel, flags: Int) {
		with(dest) {
			writeString(msn)
			writeString(shopId)
			writeString(shopName)
			writeString(shopIcon)
			writeInt(pinCodeLength)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<MerchantInfoBean> = Creator()
	}

	class Creator: Parcelable.Creator<MerchantInfoBean> {
		override fun createFromParcel(parcel: Parcel): MerchantInfoBean {
			return MerchantInfoBean(parcel.readString(), parcel.readString(), parcel.readString(),
					parcel.readString(),
					parcel.readInt()
			)
		}

		override fun newArray(size: Int): Array<MerchantInfoBean?> {
			// Slots start null.
			return arrayOfNulls(size)
		}

	}
}
