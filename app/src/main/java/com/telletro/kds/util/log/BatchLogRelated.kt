/*
 * Extension functions put a leading "Kds " in front of a LogModuleEnum's Chinese or English
 * description.
 */
package com.telletro.kds.util.log

import com.telletro.log.data.LogModuleEnum

fun LogModuleEnum.getKdsDescriptionZh(): String {
    return "Kds " + descriptionZh
}

fun LogModuleEnum.getKdsDescriptionEn(): String {
    return "Kds " + descriptionEn
}
