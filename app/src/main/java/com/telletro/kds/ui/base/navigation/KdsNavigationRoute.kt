/*
 * Builds the app's Compose navigation graph and the two helpers it uses to move between pages. The
 * start page comes from mainViewModel.validIpAddress(), which is read once when the graph is first
 * composed. Each page gets callbacks that choose the next route from account state held in
 * kit().account(). The callbacks then use navigateSaveTo, which keeps earlier entries, or
 * navigatePopTo, which clears the back stack. The isAppBack flag set by Setting's navigateToIp is
 * later read by DeviceInitialization to decide whether it returns to the previous page.
 */
package com.telletro.kds.ui.base.navigation

import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.telletro.kds.global.kit
import com.telletro.kds.ui.base.route.KdsRouteModel
import com.telletro.kds.ui.page.connectionhost.ConnectionHostPage
import com.telletro.kds.ui.page.deviceinitialization.DeviceInitializationPage
import com.telletro.kds.ui.page.home.HomePage
import com.telletro.kds.ui.page.pincode.PinCodePage
import com.telletro.kds.ui.page.privacy.PrivacyPage
import com.telletro.kds.ui.page.setting.SettingPage
import com.telletro.kds.ui.state.LocalMainViewModel
import kotlinx.coroutines.launch

@Composable
fun KdsNavigationRoute(
    modifier: Modifier = Modifier
) {
    val navController = rememberNavController()
    val mainViewModel = LocalMainViewModel.current
    val scope = rememberCoroutineScope()

    // remember has no keys, so later changes in the view model do not move the start destination
    // while this composable stays in the composition.
    val startDestination = remember {
        mainViewModel.validIpAddress()
    }

    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = {
            slideInVertically()
        },
        exitTransition = {
            fadeOut()
        },
        popEnterTransition = {
            slideInVertically()
        },
        popExitTransition = {
            fadeOut()
        }
    ) {
        composable<KdsRouteModel.ConnectionHost> {
            ConnectionHostPage(
                connectHost = {
                    val hasCheckedPinCode = kit().account().isPinChecked && kit().account().settings.hasAccountInfo()
                    if (hasCheckedPinCode) navController.navigateUp()
                    else {
                        // Voice notification is switched off before a new PIN login, the same as
                        // on Home's exit.
                        kit().account().settings.setVoiceNotification(false)
                        // The first element of the pair is not read by navigatePopTo; the stack is
                        // cleared, so back from PinCode cannot return to ConnectionHost.
                        navController.navigatePopTo(KdsRouteModel.ConnectionHost to KdsRouteModel.PinCode)
                    }
                },
                back = {
                    navController.navigateUp()
                }
            )
        }

        composable<KdsRouteModel.PinCode> {
            PinCodePage(
                navigate = {
                    mainViewModel.validDeviceInitialization {
                        scope.launch {
                            if (it) navController.navigatePopTo(KdsRouteModel.PinCode to KdsRouteModel.Home)
                            else navController.navigatePopTo(KdsRouteModel.PinCode to KdsRouteModel.DeviceInitialization)
                        }
                    }
                },
                navigatePrivacy = {
                    scope.launch {
                        // For typed routes, PinCode stays below Privacy with its state saved, so
                        // navigating up from Privacy returns to it.
                        navController.navigateSaveTo(KdsRouteModel.PinCode to KdsRouteModel.Privacy)
                    }
                },
                navigateToConnectHost = {
                    scope.launch {
                        // The account exit runs inside the launched coroutine, before the stack is
                        // cleared and ConnectionHost opened.
                        kit().account().exit()
                        navController.navigatePopTo(KdsRouteModel.PinCode to KdsRouteModel.ConnectionHost)
                    }
                }
            )
        }

        composable<KdsRouteModel.DeviceInitialization> {
            DeviceInitializationPage(
                navigate = {

                    scope.launch {
                        // isAppBack is only set true by Setting's navigateToIp. Otherwise back goes to
                        // Home with the stack cleared.
                        if (kit().account().settings.isAppBack.value) navController.navigateUp()
                        else navController.navigatePopTo(KdsRouteModel.DeviceInitialization to KdsRouteModel.Home)
                    }
                }
            )
        }

        composable<KdsRouteModel.Home> {
            HomePage(
                navigateToSetting = {
                    navController.navigateSaveTo(KdsRouteModel.Home to KdsRouteModel.Setting)
                },
                exit = {
                    kit().account().settings.setVoiceNotification(false)
                    kit().account().exit()
                    scope.launch {
                        // Exit clears the stack, so back from PinCode cannot reach Home again.
                        navController.navigatePopTo(KdsRouteModel.Home to KdsRouteModel.PinCode)
                    }
                }
            )
        }

        composable<KdsRouteModel.Setting> {
            SettingPage(
                back = {
                    navController.navigateUp()
                },
                navigateToIp = {
                    kit().account().settings.setAppBack(true)
                    scope.launch {
                        // ConnectionHost is pushed above Setting, so its navigateUp after a
                        // checked PIN lands back on Setting.
                        navController.navigateSaveTo(KdsRouteModel.Setting to KdsRouteModel.ConnectionHost)
                    }
                },
                navigateToPinCode = {
                    scope.launch {
                        navController.navigatePopTo(KdsRouteModel.Setting to KdsRouteModel.PinCode)
                    }
                }
            )
        }

        composable<KdsRouteModel.Privacy> {
            PrivacyPage()
        }
    }
}

// String routes pop up to the graph's start destination; typed routes pop up to pair.first.
fun NavHostController.navigateSaveTo(pair: Pair<Any, Any>) {
    // Any non-String element sends both routes down the typed path. For example, Home to Setting
    // pops entries above Home, leaving Home kept and saved, then pushes Setting. Single-top avoids
    // a duplicate Setting.
    if (pair.first !is String || pair.second !is String) {
        navigate(pair.second) {
            popUpTo(pair.first) { saveState = true }
            restoreState = true
            launchSingleTop = true
        }
    }
    else {
        // On the String path, a second call for the route already shown does nothing.
        if (currentDestination?.route == (pair.second as String)) return
        navigate(pair.second as String) {
            // String routes pop to the graph's start destination instead of pair.first, saving its
            // state.
            popUpTo(graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}

fun NavHostController.navigatePopTo(pair: Pair<Any, Any>) {
    navigate(pair.second) {
        // popUpTo(0) with inclusive is used as the full clear, so pair.second becomes the only
        // entry.
        popUpTo(0) { inclusive = true }
        launchSingleTop = true
    }
}
