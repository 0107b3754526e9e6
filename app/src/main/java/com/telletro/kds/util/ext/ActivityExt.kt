/*
 * Wraps AndroidX WindowInsetsControllerCompat so an activity can hide or show the system bars,
 * status bar, navigation bar and soft keyboard, and read bar heights. Each call fetches a
 * controller bound to the window and its content view, and the height readers use that view's root
 * insets.
 */
package com.telletro.kds.util.ext

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Activity.getInsetsController():WindowInsetsControllerCompat{
    val view = findViewById<View>(android.R.id.content)
    return WindowCompat.getInsetsController(window,view)
}

fun Activity.hideSystemUI(){
    // Lets content lay out under the system bars, so hiding them frees their space; showSystemUI
    // turns fitting back on.
    WindowCompat.setDecorFitsSystemWindows(window,false)
    val controller = getInsetsController()
    controller.hide(WindowInsetsCompat.Type.systemBars())
    // Hidden bars reappear briefly on an edge swipe, then hide again.
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

fun Activity.showSystemUI(){
    WindowCompat.setDecorFitsSystemWindows(window,true)
    getInsetsController().show(WindowInsetsCompat.Type.systemBars())
}

fun Activity.changeStatusBarColor(){
    window.statusBarColor = Color.TRANSPARENT
    getInsetsController().apply {
        show(WindowInsetsCompat.Type.statusBars())
        // Asks for dark status bar icons, readable on the transparent bar over light content.
        isAppearanceLightStatusBars = true
    }
}

fun Activity.hideStatusBar(){
    getInsetsController().hide(WindowInsetsCompat.Type.statusBars())
}

fun Activity.showNavigator(){
    getInsetsController().apply {
        show(WindowInsetsCompat.Type.navigationBars())
        isAppearanceLightNavigationBars = true
    }
}

fun Activity.hidNavigator(){
    getInsetsController().apply {
        hide(WindowInsetsCompat.Type.navigationBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

fun Activity.getStatusBarHeight():Int{
    val view = findViewById<View>(android.R.id.content)
    // Yields 0 while the view has no root insets, for example before it is attached.
    return ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
}

fun Activity.getNavigatorHeight():Int{
    val view = findViewById<View>(android.R.id.content)
    return ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?:0
}

fun Activity.hideSoftKeyboard(){
    getInsetsController().hide(WindowInsetsCompat.Type.ime())
}

fun Activity.showSoftKeyboard(){
    getInsetsController().show(WindowInsetsCompat.Type.ime())
}
