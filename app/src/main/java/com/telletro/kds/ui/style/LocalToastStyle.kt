/*
 * Shows a short-lived message pill at the bottom of a Box, with the caller holding the ToastState
 * and resetting it when onDismiss fires. ToastLongMessage draws only while the state says it is
 * shown, and it schedules onDismiss three seconds after each new state. The private preview shows
 * the expected wiring: a button sets a shown state and onDismiss restores a default ToastState.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
private fun ToastLongMessagePrev() {
    var state by remember { mutableStateOf(ToastState()) }
    Box(modifier = Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center){
        SimpleButton(text = "弹出", onclick = {
            state = ToastState(isShow = true, message = "Modifying the order will cancel the use of points and coupons. Please reselect them.")
        })
        ToastLongMessage(state = state, onDismiss = {
            state = ToastState()
        })
    }
}

/**
 * Toast提示长的文本
 */
@Composable
fun BoxScope.ToastLongMessage(modifier: Modifier = Modifier, state: ToastState, onDismiss: () -> Unit) {
    val rememberState by rememberUpdatedState(state)
    // The early return also skips the LaunchedEffect below, so no timer runs while the toast is
    // hidden, and a pending timer is cancelled once the state is hidden.
    if (with(rememberState) { !isShow }) return
    Box(
        modifier = modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 20.dp)
            .fillMaxWidth(0.7f)
            .background(
                color = Color(0x55000000),
                shape = RoundedCornerShape(50)
            )
            .padding(20.dp),
        contentAlignment = Alignment.Center
    ){
        Text(text = rememberState.message, color = Color.White, fontSize = 16.sp)
    }
    // Keyed on state, so a state unequal to the previous one restarts the 3000 ms countdown: a
    // second message shown at 2 s stays until 5 s.
    LaunchedEffect(state) {
        delay(3000)
        onDismiss()
    }
}

@Composable
fun ToastDialogMessage(modifier: Modifier = Modifier, state: ToastDialogState, onDismiss: () -> Unit){
    // Only Hide is matched, and it composes nothing visible; it just calls onDismiss 10000 ms
    // after entering that state, and any other state does nothing.
    when(state){
        is ToastDialogState.Hide -> {
            LaunchedEffect(state) {
                delay(10000)
                onDismiss()
            }
        }
    }
}
