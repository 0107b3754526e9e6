/*
 * Pairs each gender with a numeric sex code and the string resource used to display it.
 */
package com.telletro.kds.data.entity

import androidx.annotation.StringRes
import com.telletro.kds.R

enum class Gender(val sex: Int, @StringRes val textId:Int) {
    Male(1,R.string.gender_male),
    Female(2,R.string.gender_female),
    Secrecy(3,R.string.gender_secrecy);
}
