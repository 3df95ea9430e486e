/*
 * Holds one-byte command codes as companion constants. The inline comments group them into battery
 * data queries, update, app and device codes, and each value is built from a hex literal.
 */
package com.velrivik.bluetoothbattery.Constant

class Command {

    companion object {
        /**
         * Hex literals of 0x80 and above wrap to negative bytes, so 0x80.toByte() is -128; compare
         * received bytes with these Byte constants, not with an Int literal such as 0x80.
         */
        val REALTIMEDATA:Byte = 0x80.toByte()
        val NUMBER:Byte = 0x70.toByte()
        val CYCLE:Byte = 0x71.toByte()
        val ERRSTATE:Byte = 0x72.toByte()
        val CELLVOL:Byte = 0x75.toByte()
        val CELLVOLOTHER:Byte = 0x76.toByte()
        val CELLTEM:Byte = 0x80.toByte()
        val CELLTEMOTHER:Byte = 0x81.toByte()
        val BATTERYSTATE:Byte = 0x90.toByte()

        //update
        val VERSION:Byte = 0x13.toByte()

        //app
        val APPNOTIFYUPDATE:Byte = 0x8d.toByte()

        //device
        val DEVICEREQUESTDATE:Byte = 0xe0.toByte()

        val REQUESTDATE:Byte = 0xe1.toByte()
        val UPDATERESULT:Byte = 0xe2.toByte()
        val CANCLEUPDATE:Byte = 0xe3.toByte()


    }
}
