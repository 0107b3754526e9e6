/*
 * Holds one reusable composable lambda that draws SplashScreen as a navigation destination's
 * content; it is built once, when this object is first loaded.
 */
package com.telletro.kds.ui.base.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry

object `ComposableSingletons$KdsNavigationRouteKt` {
    /**
     * The animation scope and back stack entry are ignored, so the splash content looks the same
     * for every entry.
     */
    private val splashContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SplashScreen()
    }

    // Cached composable lambda shown as the navigation destination content
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        composableLambdaInstance(982902730, false, splashContent)
            as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
}
