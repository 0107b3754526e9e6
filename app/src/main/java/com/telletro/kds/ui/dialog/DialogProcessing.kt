/*
 * Shows a loading overlay that dims the whole screen with a half-transparent black layer and loops
 * a Lottie animation in a 100 dp square at its centre. The composition is loaded from the app
 * assets, and its progress drives the animation for as long as the dialog stays in composition.
 */
package com.telletro.kds.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun DialogProcessing() {
    // Loads the animation JSON from the assets folder, with any image assets it names resolved
    // under "lottie"; the composition is null until loading finishes, so nothing is drawn for the
    // first frames.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset("lottie/loading_list.json"),
        imageAssetsFolder = "lottie"
    )
    // Loops the composition with no end and keeps playing while the dialog is shown, producing a
    // progress value from 0 to 1.
    val progress by animateLottieCompositionAsState(
        composition,
        iterations = LottieConstants.IterateForever,
        isPlaying = true
    )
    // Fills the screen and draws black at 50% alpha behind the animation, so the content
    // underneath shows through dimmed.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(0.5f))
            .clickable(false) {},
        contentAlignment = Alignment.Center
    ) {
        // Passes progress as a lambda, so it is read when the animation is drawn; the 100 dp
        // square is filled with ContentScale.Crop.
        LottieAnimation(
            composition = composition,
            progress = { progress },
            Modifier
                .size(100.dp)
                .aspectRatio(1f),
            contentScale = ContentScale.Crop
        )
    }
}
