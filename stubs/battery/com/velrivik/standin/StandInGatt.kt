package com.velrivik.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt

/**
 * Part of the battery stand-in: Robolectric's BluetoothGatt shadow, extended so that the
 * [StandInBattery] with the gatt's address sees the app's connection and every write. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(BluetoothGatt::class)
class StandInGatt : ShadowBluetoothGatt() {
    @RealObject
    private lateinit var realGatt: BluetoothGatt

    private val battery get() = StandInBattery.inRange[realGatt.device.address]

    /** Robolectric's connectGatt hands the app's callback over here. */
    override fun setGattCallback(bluetoothGattCallback: BluetoothGattCallback?) {
        super.setGattCallback(bluetoothGattCallback)
        battery?.connecting(realGatt)
    }

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        battery?.written(characteristic.uuid, characteristic.value.clone())
        return super.writeCharacteristic(characteristic)
    }
}
