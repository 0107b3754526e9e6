/*
 * Shows a drawable that spins without end as a loading indicator. WidgetLoading drives a float
 * angle from an infinite transition and passes it to the rotate modifier of an Image sized to
 * LoadingHeight. LoadingPrev renders it with its default arguments for the IDE preview.
 */
package com.telletro.kds.ui.widget

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview

import com.telletro.kds.R
import com.telletro.kds.ui.style.LoadingHeight

@Preview(showBackground = true)
@Composable
fun LoadingPrev() {
    // Uses the default modifier and the default loading drawable.
    WidgetLoading()
}

/**
 * 循环旋转的loading图标
 */
@Composable
fun WidgetLoading(
    modifier: Modifier = Modifier,
    @DrawableRes resId: Int = R.drawable.v_ic_loading
) {
    // Remembering the transition keeps its clock across recompositions, so the spin continues
    // instead of restarting.
    val loading = rememberInfiniteTransition(label = "loading")
    // The angle runs linearly from 0 to 360 over 1500 ms, about 0.24 degrees per ms, so it reaches
    // 90 at 375 ms. It then restarts at 0, which looks the same as 360, so the spin appears
    // continuous. In the Image, size comes before rotate, so the drawable turns around the centre
    // of the LoadingHeight square.
    val angle by loading.animateValue(
        initialValue = 0f,
        targetValue = 360f,
        typeConverter = Float.VectorConverter,
        animationSpec = InfiniteRepeatableSpec(
            animation = tween(1500, easing = LinearEasing)
        ),
        label = "loading"
    )
    // Null content description marks the icon as decorative for screen readers. FillBounds
    // stretches the drawable to the LoadingHeight square.
    Image(
        painter = painterResource(id = resId),
        null,
        modifier = modifier
            .size(LoadingHeight)
            .rotate(angle),
        contentScale = ContentScale.FillBounds
    )
}
