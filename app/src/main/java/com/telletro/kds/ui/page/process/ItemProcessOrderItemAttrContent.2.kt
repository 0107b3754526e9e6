package com.telletro.kds.ui.page.process

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

private class ItemProcessOrderItemAttrContent(
	private val items: List<Any?>,
	private val isExistPrinter: Boolean,
	private val homeUiStateViewModel: HomeUiStateViewModel
) {
	@Composable
	fun invoke(scope: LazyItemScope, index: Int) {
		// Every item must be an Attr; any other type throws ClassCastException
		val attr = items[index] as ItemHomeOrderContent.Attr
		ItemProcessOrderItemSubAttr(
			attr,
			isExistPrinter,
			homeUiStateViewModel
		)
	}
}
