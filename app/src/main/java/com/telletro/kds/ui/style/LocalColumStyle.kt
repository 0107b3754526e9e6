/*
 * Declares LocalColum, a generic composable that takes a list, a divider slot and an item slot,
 * and emits a Column stacked from the top and start-aligned.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun <T: Any> LocalColum(data: List<T>, divider: @Composable () -> Unit, item: @Composable () -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

    }

}
