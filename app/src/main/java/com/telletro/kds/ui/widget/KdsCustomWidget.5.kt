package com.telletro.kds.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.ui.theme.AppDesign

@Composable
fun PinNumberKeyboard(
    onKeyPressed: (KeyboardPressBean) -> Unit
) {
    // Order here fixes the layout. The rows below slice this list by index, so inserting or
    // reordering keys shifts every row, and the list must keep at least 11 entries or subList
    // throws.
    val keys = listOf(
        remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) },
        remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) },
        remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    )

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Keypad grid (3x4)
        Column(verticalArrangement = Arrangement.spacedBy(AppDesign.dp_12),
            horizontalAlignment = Alignment.Start) {
            // rows
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // subList end is exclusive: (0, 3) yields keys "1", "2", "3".
                keys.subList(0, 3).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                keys.subList(3, 6).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                keys.subList(6, 9).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Indices 9 and 10 are the zero and delete keys, so the bottom row holds two
                // buttons aligned to the start.
                keys.subList(9, 11).forEach { btn ->
                    PinKeyButton(btn = btn, onClick = onKeyPressed)
                }
            }
        }
    }
}
