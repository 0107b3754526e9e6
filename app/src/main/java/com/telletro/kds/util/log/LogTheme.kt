/*
 * Pairs Chinese and English titles with the LogModuleEnum they belong to.
 */
package com.telletro.kds.util.log

import com.telletro.log.data.LogModuleEnum

data class LogTheme(
    val titleZh: String,
    val titleEn: String,
    val module: LogModuleEnum
)
