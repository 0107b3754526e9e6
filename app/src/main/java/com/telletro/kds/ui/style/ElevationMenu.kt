package com.telletro.kds.ui.style

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Raised menu listing the store type names one under another; a tap passes the item's index.
 */
@Composable
fun ElevationMenu(storeTypeNames: Array<String>, onItemSelected: (Int) -> Unit) {
    Card(elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)) {
        Column {
            storeTypeNames.forEachIndexed { index, name ->
                NormalText(Modifier.silenceClick { onItemSelected(index) }.padding(12.dp), text = name)
            }
        }
    }
}

/**
 * Raised menu whose items share the width in one row; a tap passes the item's index.
 */
@Composable
fun FlexElevationMenu(storeTypeNames: Array<String>, onItemSelected: (Int) -> Unit) {
    Card(elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)) {
        Row {
            storeTypeNames.forEachIndexed { index, name ->
                NormalText(Modifier.weight(1f).silenceClick { onItemSelected(index) }.padding(12.dp), text = name)
            }
        }
    }
}
