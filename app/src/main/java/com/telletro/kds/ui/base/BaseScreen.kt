/*
 * Gives every screen instance a distinct, increasing routeIndex taken from one counter shared by
 * all subclasses.
 */
package com.telletro.kds.ui.base

import cafe.adriel.voyager.core.screen.Screen
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseScreen : Screen {
    companion object {
        private val routeIndexCreator = AtomicInteger(0)
    }

    val routeIndex = routeIndexCreator.getAndIncrement()
}
