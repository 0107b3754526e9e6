// Stand-in for lottie-compose (com.airbnb.lottie.compose): LottieCompositionSpec, rememberLottieComposition,
// animateLottieCompositionAsState, LottieConstants and LottieAnimation. An animation renderer: the composition only
// names its asset, the progress stays at the start, and LottieAnimation draws a plain ring where the animation would be.
package com.airbnb.lottie.compose

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale

sealed interface LottieCompositionSpec {
    data class Asset(val assetName: String) : LottieCompositionSpec
}

class LottieComposition internal constructor(val spec: LottieCompositionSpec, val imageAssetsFolder: String?)

object LottieConstants {
    const val IterateForever = Int.MAX_VALUE
}

@Composable
fun rememberLottieComposition(spec: LottieCompositionSpec, imageAssetsFolder: String? = null): State<LottieComposition?> =
    remember(spec, imageAssetsFolder) { mutableStateOf(LottieComposition(spec, imageAssetsFolder)) }

/**
 * Here iterations and isPlaying are ignored; Lottie uses them to run the progress.
 */
@Composable
fun animateLottieCompositionAsState(composition: LottieComposition?, iterations: Int = 1, isPlaying: Boolean = true): State<Float> =
    remember(composition) { mutableStateOf(0f) }

/**
 * Here contentScale is ignored, unlike Lottie, which scales the animation with it.
 */
@Composable
fun LottieAnimation(
    composition: LottieComposition?,
    progress: () -> Float,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit
) {
    Canvas(modifier) {
        if (composition != null) {
            val stroke = size.minDimension / 10f
            drawArc(
                color = Color.White,
                startAngle = 360f * progress() - 90f,
                sweepAngle = 270f,
                useCenter = false,
                style = Stroke(stroke)
            )
        }
    }
}
