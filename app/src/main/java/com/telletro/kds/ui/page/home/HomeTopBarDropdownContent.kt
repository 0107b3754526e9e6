/*
 * Fills the order-type dropdown from the UI view model's locally selected options and hands the
 * view model to the widget so options can be toggled there. On confirm, the expanded flag is
 * flipped only when updateOrderTypes returns true; otherwise the menu stays as it is.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.ui.widget.CustomDropdownOrdersTypeContent

/** 订单筛选下拉菜单内容，由 [HomeTopBar] 的 DropdownMenu 使用。 */
internal class HomeTopBarDropdownContent(
    private val vmHome: HomeUiStateViewModel,
    private val ordersTypeExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val localSelectedOptions = vmHome.localSelectedOptions
        CustomDropdownOrdersTypeContent(
            localSelectedOptions,
            vmHome // 传入 ViewModel 以便切换选项
        ) {
            //确定
            if (vmHome.updateOrderTypes()) {
                ordersTypeExpanded.value = !ordersTypeExpanded.value
            }
        }
    }
}
