/*
 * App-wide navigation state kept in two StateFlows: a top-level route and a secondary route within
 * it. Callers observe the flows and change screens through these methods. Connecting or
 * disconnecting also resets the secondary route to Home.
 */
package com.telletro.kds.ui.base.route

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Being an object, a single instance is shared by every caller.
 */
object RouteModel : ViewModel() {
    val topRouteState = MutableStateFlow(TopRoute.Connect)
    val secondaryRoute = MutableStateFlow(SecondaryRoute.Home)

    /**
     * Looks only at the secondary route, so this is true even while the top route is Connect.
     */
    val isInHomePage: Boolean
        get() = secondaryRoute.value == SecondaryRoute.Home

    fun navigate(route: SecondaryRoute) {
        secondaryRoute.update { it: SecondaryRoute ->
            route
        }
    }

    fun onConnected() {
        topRouteState.update {
            TopRoute.Home
        }
        secondaryRoute.update {
            SecondaryRoute.Home
        }
    }

    /**
     * Changes only the top route and leaves secondaryRoute as it is.
     */
    fun initSetting() {
        topRouteState.update {
            TopRoute.Setting
        }
    }

    fun disConnect() {
        topRouteState.update {
            TopRoute.Connect
        }
        secondaryRoute.update {
            SecondaryRoute.Home
        }
    }

    fun home() {
        secondaryRoute.update {
            SecondaryRoute.Home
        }
    }

    fun privacy() {
        topRouteState.update {
            TopRoute.Privacy
        }
    }
}
