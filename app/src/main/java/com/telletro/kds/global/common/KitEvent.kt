/*
 * Connection events; only Reconnecting carries data, the IP being reconnected.
 */
package com.telletro.kds.global.common

sealed class KitEvent {
    class Reconnecting(val ip: String) : KitEvent()

    object Reconnected : KitEvent()

    object Disconnect : KitEvent()

    object BackPinCode : KitEvent()
}
