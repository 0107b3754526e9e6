package com.telletro.kds.control.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf

import com.evrivex.clientlib.enums.OrderTypeEnum

/**
 * @param text        内容
 * @param type        类型
 */
@Stable
data class HomeOrdersType(
    val text: Int, val type: OrderTypeEnum, val showName: MutableState<String?> = mutableStateOf(null), val isCheck: Boolean = true
)
