/*
 * Lists the visitor details, name and mobile number, each with a label resource.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R

enum class VisitorInfoType(val text: Int) {
    Name(R.string.name),
    Mobile(R.string.phone_number);

}
