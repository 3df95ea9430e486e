/*
 * Mutable pair of a time text and an event text, both plain strings.
 */
package com.velrivik.bluetoothbattery.entity

class EventItem(time:String,event:String) {

    var time:String = time
    var event:String = event

}
