package com.telletro.kds.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import com.telletro.kds.ui.theme.AppDesign

// Number keypad: a grid of digit keys on the left, delete and connect keys on the right.
@Composable
fun NumberKeyboard(enabled: Boolean, onKeyPressed: (KeyboardPressBean) -> Unit) {
    // remember keeps the same bean instances across recompositions, so each key passes an
    // unchanged object to KeyButton and onKeyPressed.
    val key1 = remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) }
    val key2 = remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) }
    val key3 = remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) }
    val key4 = remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) }
    val key5 = remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) }
    val key6 = remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) }
    val key7 = remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) }
    val key8 = remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) }
    val key9 = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) }
    // Zero has its own press type, separate from PRESS_NUMBER, so a handler can treat it
    // differently from other digits.
    val key0 = remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) }
    // The dot is sent as PRESS_NUMBER, so it arrives like a digit with "." as its value.
    val keyDot = remember { KeyboardPressBean(".", KeyboardPressEnum.PRESS_NUMBER) }
    val keyDelete = remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    // This key carries the same "9" value as key9. Only its PRESS_CONNECT type tells the two
    // apart.
    val keyConnect = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_CONNECT) }

    Row(Modifier, Arrangement.Start, Alignment.Top) {
        Column(Modifier, Arrangement.spacedBy(AppDesign.dp_12), Alignment.Start) {
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key1, onClick = onKeyPressed)
                KeyButton(btn = key2, onClick = onKeyPressed)
                KeyButton(btn = key3, onClick = onKeyPressed)
            }
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key4, onClick = onKeyPressed)
                KeyButton(btn = key5, onClick = onKeyPressed)
                KeyButton(btn = key6, onClick = onKeyPressed)
            }
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key7, onClick = onKeyPressed)
                KeyButton(btn = key8, onClick = onKeyPressed)
                KeyButton(btn = key9, onClick = onKeyPressed)
            }
            // The last row holds only zero and dot.
            Row(Modifier, Arrangement.spacedBy(AppDesign.dp_10), Alignment.CenterVertically) {
                KeyButton(btn = key0, onClick = onKeyPressed)
                KeyButton(btn = keyDot, onClick = onKeyPressed)
            }
        }
        Column(Modifier.padding(start = AppDesign.dp_12), Arrangement.spacedBy(AppDesign.dp_10), Alignment.Start) {
            KeyButton(btn = keyDelete, onClick = onKeyPressed)
            // Only the connect key receives `enabled`. The other keys are built without it.
            KeyButton(enabled, keyConnect, onKeyPressed)
        }
    }
}
