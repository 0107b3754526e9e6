/*
 * Gives the UI the stored settings, the app locale and a derived language mode as state flows. On
 * creation it loads the settings from SPTools, rewrites and saves them when saveCustomerInfo is
 * set, and then derives the locale and language state. updateLocale keeps the locale and the
 * language state in step and passes the new locale to MainActivity. getUsefulText picks a Chinese
 * or English string and falls back to the other one when the preferred string is empty.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.telletro.kds.MainActivity
import com.telletro.kds.data.cache.SPTools
import com.telletro.kds.data.constants.VisitorInfoType
import com.telletro.kds.data.entity.SettingStateVo
import com.telletro.kds.ui.state.LanguageState
import com.telletro.kds.ui.state.LocaleInfo
import com.telletro.kds.util.log.LocalLog
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SettingsModel(private val application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "SettingsModel"
    }

    private val _settingState: MutableStateFlow<SettingStateVo>
    val settingState: StateFlow<SettingStateVo>

    private val _appLocale = MutableStateFlow<LocaleInfo>(LocaleInfo.default)
    val appLocale = _appLocale.asStateFlow()

    private val _languageState = MutableStateFlow(LanguageState.EN)
    val languageState = _languageState.asStateFlow()

    init {
        // 保存顾客信息时,将第10项设为false,并把顾客信息类型重置为全部类型
        var setting = SPTools.getSetting(application)
        // copy takes all sixteen components by position, so any change to the order of
        // SettingStateVo's constructor parameters would shift these values. Saving the result
        // keeps the reset on the next load.
        if (setting.saveCustomerInfo) {
            setting =
                setting.copy(
                    setting.component1(),
                    setting.component2(),
                    setting.component3(),
                    setting.component4(),
                    setting.component5(),
                    setting.component6(),
                    setting.component7(),
                    setting.component8(),
                    setting.component9(),
                    false,
                    setting.component11(),
                    setting.component12(),
                    setting.component13(),
                    setting.component14(),
                    VisitorInfoType.entries.toList(),
                    setting.component16()
                )
            SPTools.saveSetting(application, setting)
        }

        // The flow is built only after the possible rewrite, so collectors never see the settings
        // as they were before the reset.
        _settingState = MutableStateFlow(setting)
        settingState = _settingState.asStateFlow()
        // This has to run after _settingState is assigned, because initLocale reads the bilingual
        // flag from it.
        initLocale()
    }

    //当前只支持中英文
    private fun initLocale() {
        val locale = SPTools.getLocal(application)
        _appLocale.update {
            // Any language other than Chinese maps to English. A stored French locale, for
            // example, becomes LocaleInfo.ENGLISH.
            when (locale.language) {
                Locale.CHINA.language -> LocaleInfo.CHINA
                else -> LocaleInfo.ENGLISH
            }
        }
        updateLanguageState(locale, _settingState.value.bilingual)
    }

    fun updateLocale(info: LocaleInfo) {
        // When the locale has not changed, the language state is not recomputed and
        // MainActivity.updateLanguage is not called.
        if (_appLocale.value == info) return
        _appLocale.update { info }
        updateLanguageState(info.locale, _settingState.value.bilingual)
        MainActivity.updateLanguage(application, info.locale)
    }

    private fun updateLanguageState(locale: Locale, bilingual: Boolean) {
        LocalLog.i(TAG, "updateLanguageState: locale=$locale,bilingual=$bilingual")
        // Chinese with bilingual gives ZH_EN and Chinese alone gives ZH. Any other language gives
        // EN_ZH with bilingual, or EN without it.
        when (locale.language) {
            Locale.CHINA.language -> {
                _languageState.value =
                    if (bilingual) {
                        LanguageState.ZH_EN
                    } else
                        LanguageState.ZH
            }

            else -> {
                _languageState.value =
                    if (bilingual) {
                        LanguageState.EN_ZH
                    } else LanguageState.EN
            }
        }
    }

    /**
     * Under the ENGLISH locale, with enName "" and cnName "菜单", the result is "菜单". When both
     * names are empty the result is an empty string.
     */
    fun getUsefulText(cnName: String, enName: String): String {
        return when (_appLocale.value) {
            is LocaleInfo.CHINA -> {
                if (TextUtils.isEmpty(cnName)) enName else cnName
            }

            is LocaleInfo.ENGLISH -> {
                if (TextUtils.isEmpty(enName)) cnName else enName
            }
        }
    }
}
