/*
 * Composition locals that hand screens the main, settings and route models and the app Resources.
 * Each default builds from MyApplication.context, so that context must already hold an Application
 * when a default is first read without a provider.
 */
package com.telletro.kds.ui.state

import android.app.Application
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.telletro.kds.app.MyApplication
import com.telletro.kds.control.viewmodel.MainModel
import com.telletro.kds.control.viewmodel.MainViewModel
import com.telletro.kds.control.viewmodel.SettingsModel
import com.telletro.kds.ui.base.route.KdsRouteModel

val LocalMainModel = compositionLocalOf { MainModel(MyApplication.context as Application) }
val LocalMainViewModel = compositionLocalOf { MainViewModel(MyApplication.context as Application) }
val LocalSettingModel = compositionLocalOf { SettingsModel(MyApplication.context as Application) }
val LocalRoute = staticCompositionLocalOf { KdsRouteModel() }

/**
 * The Resources sit inside a mutableStateOf, so swapping the held Resources makes every reader
 * recompose.
 */
val LocalResources =
    compositionLocalOf { mutableStateOf(MyApplication.context.resources) }
