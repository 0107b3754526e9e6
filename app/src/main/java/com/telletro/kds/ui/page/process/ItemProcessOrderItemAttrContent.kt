/*
 * Renders one attribute row of a dish in a lazy list, optionally preceded by an add-dish label, by
 * passing the indexed attribute, printer flag and the dish's add time to ItemProcessOrderItemAttr.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.ui.widget.AddDishLabel

class ItemProcessOrderItemAttrContent(
    private val dish: ItemHomeOrderContent.Dish,
    private val homeUiStateViewModel: HomeUiStateViewModel,
    private val actionProcessOrderItemAttr: ((attr: ItemHomeOrderContent.Attr, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val vmHomeOrder: HomeOrderViewModel,
    private val isExistPrinter: State<Boolean>
){
    @Composable
    operator fun LazyItemScope.invoke(index: Int){
        // The label appears only past the first row, with no printer present and the dish flagged
        // as added.
        if (index != 0 && !isExistPrinter.value && dish.isAddDish.value){
            AddDishLabel()
        }
        // Index must lie within dish.attrs or the lookup throws.
        ItemProcessOrderItemAttr(
            attr = dish.attrs[index],
            isExistPrinter = isExistPrinter.value,
            homeUiStateViewModel = homeUiStateViewModel,
            onProcess = actionProcessOrderItemAttr,
            vmHomeOrder = vmHomeOrder,
            time = dish.addTime.value
        )
    }
}
