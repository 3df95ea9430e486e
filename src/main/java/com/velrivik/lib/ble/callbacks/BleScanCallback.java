package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/** Results of {@code BleManager.startScan}; every method is called on the main thread. */
public interface BleScanCallback {

    /** One advertisement was received; a device is reported again for each advertisement. */
    void onBleScan(BleDevice device);

    /** The scan ended: its time ran out or it was stopped. */
    void onBleScanFinish();

    /**
     * The scan could not run. {@code error} is the {@code ScanCallback.SCAN_FAILED_*} code as text,
     * or "-1" when no scanner was available (Bluetooth off) or the scan could not be started.
     */
    void onBleScanError(String error);
}
