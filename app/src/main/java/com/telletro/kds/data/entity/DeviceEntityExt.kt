/*
 * Builds a short device label from the device name and the serial number's last four characters.
 */
package com.telletro.kds.data.entity

import com.evrivex.clientlib.entity.DeviceEntity

fun DeviceEntity.getBlurb():String{
    return "$realDeviceName (${serialNumber.takeLast(4)})"
}
