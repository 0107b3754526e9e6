package com.telletro.kds.ui.page.process

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.ui.theme.AppDesign

/**
 * 按键面板
 */
@Composable
fun CutVegetablesKeyboard(
    onKeyPressed: (KeyboardPressBean) -> Unit
) {
    // remember keeps each bean as the same instance across recompositions, so redrawing the panel
    // does not create new beans for the buttons.
    val key1 = remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) }
    val key2 = remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) }
    val key3 = remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) }

    val key4 = remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) }
    val key5 = remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) }
    val key6 = remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) }

    val key7 = remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) }
    val key8 = remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) }
    val key9 = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) }

    // Zero gets its own type, PRESS_NUMBER_ZERO, not PRESS_NUMBER, so a handler can tell it apart
    // from 1–9 by type alone.
    val key0 = remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) }
    // The value "-1" is not a digit; only the PRESS_DELETE type marks this as the delete key.
    val keyDelete = remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        Column(
            verticalArrangement = Arrangement.spacedBy(AppDesign.dp_12),
            horizontalAlignment = Alignment.Start
        ) {
            // 1 2 3
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every button calls the same onKeyPressed; the bean passed in is the only thing
                // that tells the keys apart.
                CutVegetablesButton(btn = key1, onClick = onKeyPressed)
                CutVegetablesButton(btn = key2, onClick = onKeyPressed)
                CutVegetablesButton(btn = key3, onClick = onKeyPressed)
            }

            // 4 5 6
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CutVegetablesButton(btn = key4, onClick = onKeyPressed)
                CutVegetablesButton(btn = key5, onClick = onKeyPressed)
                CutVegetablesButton(btn = key6, onClick = onKeyPressed)
            }

            // 7 8 9
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CutVegetablesButton(btn = key7, onClick = onKeyPressed)
                CutVegetablesButton(btn = key8, onClick = onKeyPressed)
                CutVegetablesButton(btn = key9, onClick = onKeyPressed)
            }

            // 0  x
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row has only two buttons and starts at the left, so the third slot stays
                // empty.
                CutVegetablesButton(btn = key0, onClick = onKeyPressed)
                CutVegetablesButton(btn = keyDelete, onClick = onKeyPressed)
            }
        }
    }
}
