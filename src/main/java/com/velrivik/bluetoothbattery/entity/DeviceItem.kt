/*
 * Mutable record of a Bluetooth device's name, MAC, RSSI and nullable BluetoothDevice handle.
 */
package com.velrivik.bluetoothbattery.entity

import android.bluetooth.BluetoothDevice

class DeviceItem(name: String, mac: String, rssi: Int, device: BluetoothDevice?) {
    var name: String = name
    var mac: String = mac
    var rssi: Int = rssi
    var device: BluetoothDevice? = device
}
