/*
 * Draws a white full-screen box with a centered button and a bottom snackbar area. Pressing the
 * button launches a coroutine that posts a short "show" message to a shared SnackbarHostState. The
 * SnackbarHost below renders each queued message with a default Snackbar. The button and the host
 * must use the same remembered state, or messages would never appear.
 */
package com.telletro.kds

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun ContentView(modifier: Modifier) {
    // showSnackbar suspends until the message is dismissed, so it needs this scope; its coroutines
    // are cancelled when ContentView leaves composition.
    val scope = rememberCoroutineScope()
    // Remembering keeps one state across recompositions; a fresh state each time would drop the
    // current and queued messages.
    val snackState = remember { SnackbarHostState() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // The caller's modifier is reused here and again for the host; align is only available
        // inside the Box scope.
        val mi: Modifier = modifier.align(Alignment.Center).wrapContentSize()
        Button(
            modifier = mi,
            onClick = {
                scope.launch {
                    "show".let {
                        snackState.showSnackbar(
                            message = it,
                            duration = SnackbarDuration.Short
                        )
                    }
                }
            },
            content = { Text("Show snack") },
        )

        // fillMaxWidth(0.8f) gives the snackbar 80% of the box width, for example 640 px in an 800
        // px box, raised 20 dp from the bottom.
        SnackbarHost(
            hostState = snackState,
            modifier =  modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp)
                .fillMaxWidth(0.8f),
        ) { snackbarData: SnackbarData -> Snackbar(snackbarData) }
    }
}
