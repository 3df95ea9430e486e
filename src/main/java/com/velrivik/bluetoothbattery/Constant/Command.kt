package com.velrivik.bluetoothbattery.Constant

class Command {

    companion object {
        /**
         * Values above 0x7F wrap to negative because Byte is signed, e.g. 0x80.toByte() is -128.
         */
        var REALTIMEDATA:Byte = 0x80.toByte()
            /**
             * Private setters keep each command code read-only outside this companion object.
             */
            private set
        var NUMBER:Byte = 0x70.toByte()
            private set
        var CYCLE:Byte = 0x71.toByte()
            private set
        var ERRSTATE:Byte = 0x72.toByte()
            private set
        var CELLVOL:Byte = 0x75.toByte()
            private set
        var CELLVOLOTHER:Byte = 0x76.toByte()
            private set
        var CELLTEM:Byte = 0x80.toByte()
            private set
        var CELLTEMOTHER:Byte = 0x81.toByte()
            private set
        var BATTERYSTATE:Byte = 0x90.toByte()
            private set

        //update
        var VERSION:Byte = 0x13.toByte()
            private set

        //app
        var APPNOTIFYUPDATE:Byte = 0x8d.toByte()
            private set

        //device
        var DEVICEREQUESTDATE:Byte = 0xe0.toByte()
            private set

        var REQUESTDATE:Byte = 0xe1.toByte()
            private set
        var UPDATERESULT:Byte = 0xe2.toByte()
            private set
        var CANCLEUPDATE:Byte = 0xe3.toByte()
            private set


    }
}
