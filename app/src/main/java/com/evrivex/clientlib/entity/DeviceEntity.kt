package com.evrivex.clientlib.entity

/**
 * A device of the shop with the printers attached to it.
 */
class DeviceEntity {
    var id: String = ""
    var realDeviceName: String = ""
    var serialNumber: String = ""
    var printerEntityList: List<PrinterEntity> = emptyList()
}
