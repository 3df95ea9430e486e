/*
 * Mutable event carrying a connection type code, -1 until set.
 */
package com.velrivik.bluetoothbattery.entity

class ConnectEvent {
    var type :Int = -1
}
