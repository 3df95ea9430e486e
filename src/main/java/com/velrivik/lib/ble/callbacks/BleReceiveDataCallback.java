package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/** Data received from the connected device; called on the main thread. */
public interface BleReceiveDataCallback {

    /** A notification ({@code data.isRead()} false) or the result of a read (true). */
    void onBleReceive(BleData data);
}
