package com.telletro.kds.control.event

import java.util.Locale

/**
 * 语言模块
 */
class EventLanguageChange(val curLocale: Locale)
