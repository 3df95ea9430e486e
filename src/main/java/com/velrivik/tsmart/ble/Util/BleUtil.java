package com.velrivik.tsmart.ble.Util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.util.Log;

import com.velrivik.lib.ble.BleManager;

import java.util.ArrayList;
import java.util.List;

/** Bluetooth helpers of the app. */
public final class BleUtil {

    private static final String TAG = "BleUtil";

    private BleUtil() {
    }

    /**
     * Stops the scan client(s) the system still holds for this app: a scan that failed (for
     * example with SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) leaves the library's scan
     * callback registered. It is stopped on the default adapter's scanner and, if that is
     * another object, on the scanner the library scanned with. Reports nothing to the scan
     * callback.
     */
    @SuppressWarnings("deprecation") // BluetoothAdapter.getDefaultAdapter()
    public static void releaseAllScanClient() {
        BleManager manager = BleManager.instance();
        ScanCallback callback = manager.getScanCallback();
        List<BluetoothLeScanner> scanners = new ArrayList<>(2);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanners.add(scanner);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no default scanner", e);
        }
        BluetoothLeScanner own = manager.getScanner();
        // Since Android 12 the default adapter and the one of BluetoothManager are different
        // objects, each with its own scanner; a callback can be stopped only where it started.
        if (own != null && !scanners.contains(own)) {
            scanners.add(own);
        }
        for (BluetoothLeScanner scanner : scanners) {
            try {
                scanner.stopScan(callback);
            } catch (RuntimeException e) {
                Log.w(TAG, "stopScan failed", e);
            }
        }
    }
}
