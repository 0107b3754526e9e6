/*
 * Extensions that build SKU display names from name and cnName, and read stock limits from the
 * status code.
 */
package com.telletro.kds.data.entity

import com.evrivex.clientlib.entity.SkuEntity
import com.telletro.kds.control.viewmodel.factory.SingletonFactory
import com.telletro.kds.ui.state.LanguageState
import com.telletro.kds.ui.state.getBilingualName2Line
import com.telletro.kds.ui.state.getBilingualNameBracket

fun SkuEntity.getBilingualName(languageState: LanguageState): String {
    return getBilingualName2Line(languageState, name, cnName)
}

fun SkuEntity.limitStock(): Boolean {
    // Status 3 marks an SKU with limited stock.
    return status == 3
}

/**
 * Any other status always has stock, while status 3 needs stockNum above zero; for example, status
 * 3 with stockNum 0 gives false.
 */
fun SkuEntity.hasStock(): Boolean {
    return status != 3 || stockNum > 0
}
fun SkuEntity.getUsefulName(): String {
    // Reads the shared settings singleton, which chooses between the Chinese and the default name.
    val settingModel = SingletonFactory.settingModel
    return settingModel.getUsefulText(cnName, name)
}

fun SkuEntity.getBilingualBracket(languageState: LanguageState): String {
    return getBilingualNameBracket(languageState, name, cnName)
}
