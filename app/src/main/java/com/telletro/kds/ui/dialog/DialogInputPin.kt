/*
 * Shows a PIN-entry dialog in which a row of dots mirrors how many characters have been typed, a
 * keypad appends to or trims a single remembered string, and an OK button passes that string to
 * the main view model's checkPin. The check answers through a callback, whose result is handled on
 * the main dispatcher: a match calls onSuccess, and a mismatch clears the input and shows a short
 * toast. pinLength both caps the input and sets the title text and the number of dots.
 */
package com.telletro.kds.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainModel
import com.telletro.kds.ui.style.DialogBaseTitle
import com.telletro.kds.ui.style.ColorDRed
import com.telletro.kds.ui.style.ColorYellow
import com.telletro.kds.ui.widget.NormalButton
import com.telletro.kds.ui.widget.WidgetKeyboard2
import com.telletro.kds.util.ext.toastShort

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Renders the dialog with six dots and empty callbacks for the design preview.
 */
@Preview
@Composable
private fun DialogInputPinPrev() {
    DialogInputPin(pinLength = 6, onSuccess = {})
}

/**
 * 输入吗PIN弹框
 */
@Composable
fun DialogInputPin(pinLength: Int, onDismiss: () -> Unit = {}, onSuccess: () -> Unit) {
    // Holds the one piece of state that the dots, keypad and OK button all read or write.
    var inputPin by remember { mutableStateOf("") }
    val padding = 28.dp
    DialogBaseTitle(
        Modifier.width(330.dp),
        title = stringResource(R.string.pl_input_pin_code, pinLength),
        contentPadding = PaddingValues(20.dp),
        onDismiss = onDismiss
    ) {
        Column(
            Modifier
                .padding(start = padding, top = padding, end = padding, bottom = 10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(padding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Filled dots for entered digits, outlined dots for the rest
                repeat(pinLength) { index ->
                    Spacer(modifier = if (inputPin.length > index) {
                        // The dot at an index is filled while the typed length exceeds that index,
                        // so with 2 of 6 characters typed, indices 0 and 1 are filled and 2 to 5
                        // are outlined.
                        Modifier
                            .size(16.dp)
                            .background(ColorDRed, shape = CircleShape)
                    } else {
                        Modifier
                            .size(16.dp)
                            .border(1.dp, Color(0xFFC9CDD5), shape = CircleShape)
                    })
                }
            }
            // Keyed on pinLength so the cap follows the parameter; the lambda reads inputPin
            // through the state delegate at call time, so keeping it remembered does not freeze an
            // old value. With pinLength 6, a seventh key press leaves the string unchanged.
            val onKeyPress = remember(pinLength) {
                { key: String ->
                    if (inputPin.length < pinLength) {
                        inputPin = inputPin + key
                    }
                }
            }
            val onBackspace: () -> Unit = remember {
                {
                    // Drops the last character, and does nothing when the string is already empty.
                    if (inputPin.isNotEmpty()) inputPin = inputPin.substring(0, inputPin.length - 1)
                }
            }
            WidgetKeyboard2(
                Modifier.fillMaxWidth(),
                onInput = onKeyPress,
                onDel = onBackspace
            )
            val viewModel = LocalMainModel.current
            val coroutineScope = rememberCoroutineScope()
            val context = LocalContext.current
            NormalButton(
                Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                color = ColorYellow,
                shape = RoundedCornerShape(16.dp),
                onclick = remember(viewModel, coroutineScope, onSuccess, context) {
                    {
                        // Sends whatever has been typed, even if it is shorter than pinLength, and
                        // the result arrives later as the boolean it.
                        viewModel.checkPin(inputPin) {
                            // Moves handling onto the main dispatcher, so the state write and the
                            // toast run on the main thread whichever thread calls back.
                            coroutineScope.launch(Dispatchers.Main) {
                                if (it) {
                                    onSuccess()
                                } else {
                                    // Clearing the string turns every dot back to outlined, so the
                                    // user starts the PIN over.
                                    inputPin = ""
                                    context.toastShort(context.getString(R.string.pin_code_error_hint))
                                }
                            }
                        }
                    }
                }
            ) {
                Text("OK")
            }
        }
    }
}
