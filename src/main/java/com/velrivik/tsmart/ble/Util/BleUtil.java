/*
 * Offers one static helper that looks up the library manager's scanner and stops whatever scan is
 * registered under the manager's own scan callback.
 */
package com.velrivik.tsmart.ble.Util;

import android.bluetooth.le.BluetoothLeScanner;

import com.velrivik.lib.ble.BleManager;

/** Bluetooth helpers of the app. */
public class BleUtil {

    /**
     * Stops the scan client the system still holds for this app: a scan that failed (for example
     * with SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) leaves the library's scan callback
     * registered on its scanner.
     */
    public static void releaseAllScanClient() {
        BluetoothLeScanner scanner = BleManager.instance().getScanner();
        // Without a scanner there is nothing to stop, so the call is skipped.
        if (scanner != null) {
            scanner.stopScan(BleManager.instance().getScanCallback());
        }
    }
}
