/*
 * Wraps the Compose clickable modifier so that a tap is handled and then further taps are shut out
 * for minInterval milliseconds. The remembered isAllowClick flag is checked in two places: it
 * feeds the enabled argument, and it is checked again inside the click handler. A coroutine from
 * the composition's scope turns the flag back on.
 */
package com.telletro.kds.ui.widget.modifier

import androidx.compose.foundation.clickable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Modifier.stableClickable(
    enabled: Boolean = true,
    minInterval: Long = 200,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "stableClickable"
        properties["enabled"] = enabled
        properties["minInterval"] = minInterval
        properties["onClickLabel"] = onClickLabel
        properties["role"] = role
        properties["onClick"] = onClick
    }
) {
    val clickScope = rememberCoroutineScope()
    val isAllowClick = remember { mutableStateOf(true) }
    // This is read on each recomposition, so while the flag is false the element is reported as
    // disabled.
    val isEnabled = enabled && isAllowClick.value

    clickable(
        enabled = isEnabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = {
            if (enabled && isAllowClick.value) {
                // The flag is cleared before onClick runs, so a click fired from inside onClick is
                // also ignored.
                isAllowClick.value = false
                onClick()
                //delay interval to open click again
                clickScope.launch {
                    // With the default of 200, a tap at 0 ms runs, a tap at 150 ms is dropped, and
                    // taps work again from about 200 ms.
                    delay(minInterval)
                    isAllowClick.value = true
                }
            }
        }
    )
}
