package com.telletro.kds.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.style.themeColor

/**
 * Centered placeholder shown when no print theme is set; tapping the button calls goSetting once
 * per tap, with no arguments.
 */
@Composable
fun BoxScope.NoPrintTheme(goSetting: () -> Unit) {

    val resources = LocalMainViewModel.current.resources

    // Modifier.align comes from the BoxScope receiver, so these functions can only be called
    // inside a Box, and they center within that Box.
    Column(
        modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(id = R.drawable.no_print_theme_icons),
            contentDescription = "",
            modifier = Modifier.size(60.dp)
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Text is looked up through the view model's resources rather than stringResource, so it
        // follows whichever resources the view model currently holds.
        Text(
            text = resources.value.getString(R.string.no_print_theme_text),
            style = TextStyle(
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.W500,
                lineHeight = 32.sp
            )
        )

        Spacer(modifier = Modifier.height(40.dp))

        // The first argument is the container color; with it transparent, only the themeColor
        // border and label stand out.
        OutlinedButton(
            onClick = goSetting,
            colors = ButtonDefaults.outlinedButtonColors(
                Color.Transparent
            ),
            shape = RoundedCornerShape(10.dp),
            border = BorderStroke(
                width = 2.dp,
                color = themeColor,
            ),
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp)
        ) {
            Text(
                text = resources.value.getString(R.string.go_setting_text),
                style = TextStyle(
                    color = themeColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                )
            )
        }

    }

}

/**
 * Empty-list placeholder; isProcessing picks the icon and the message together, so both switch
 * between processing and history as a pair.
 */
@Composable
fun BoxScope.NoDataUi(isProcessing: Boolean) {

    val resources = LocalMainViewModel.current.resources

    Column(
        modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(id = if (isProcessing) R.drawable.process_no_data_icons else R.drawable.history_no_data_icons),
            contentDescription = "",
            modifier = Modifier.size(60.dp)
        )

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = resources.value.getString(if (isProcessing) R.string.processing_no_data_text else R.string.history_no_data_text),
            style = TextStyle(
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.W500
            )
        )
    }

}
