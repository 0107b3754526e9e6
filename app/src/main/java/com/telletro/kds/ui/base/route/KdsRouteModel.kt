/*
 * Serializable singleton objects nested in a ViewModel serve as route keys; the ViewModel itself
 * holds no state.
 */
package com.telletro.kds.ui.base.route

import androidx.lifecycle.ViewModel
import kotlinx.serialization.Serializable

class KdsRouteModel : ViewModel() {

    @Serializable
    object ConnectionHost

    @Serializable
    object DeviceInitialization

    @Serializable
    object Privacy

    @Serializable
    object PinCode

    @Serializable
    object Setting

    @Serializable
    object Home

}
