/*
 * Singleton that wraps the platform scanner and one BluetoothGatt, turning their binder-thread
 * callbacks into posts to a main-thread Handler. Scans are timed by the scanTimeUp runnable and
 * reported through the scan callback. connect stores the new gatt and starts connectTimeUp, and
 * gattCallback drives discovery and the status reports. The gatt field marks the current
 * connection: every path that ends a connection clears the field first, and events from any other
 * gatt are dropped. App callbacks are read when a post runs, so clearing them also drops reports
 * already queued.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;

import java.util.UUID;

/**
 * Scans for BLE devices and keeps one GATT connection. Every callback to the app runs on the main
 * thread; the methods may be called from any thread.
 *
 * <p>{@link BleConnectChangeCallback#onConnectChange(int)} gets 1 once the services of a new
 * connection are discovered, 0 when the connection fails or the link is lost (the gatt is then
 * closed), and 2 when the services were not discovered within the time given to {@link #connect}.
 */
@SuppressWarnings("deprecation") // characteristic values and the 2-argument gatt callbacks
public class BleManager {

    /**
     * Status values passed to onConnectChange through report.
     */
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int TIMEOUT = 2;

    /** Client Characteristic Configuration descriptor. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created on the first call under the class lock; the same object then serves every caller.
     */
    private static BleManager instance;

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;

    private BleScanCallback bleScanCallback;
    private BleConnectChangeCallback connectChangeCallback;
    private BleReceiveDataCallback receiveDataCallback;

    private BluetoothLeScanner scanner;
    /**
     * Volatile because platform callbacks read and write these off the main thread.
     */
    private volatile boolean scanning;
    private volatile BluetoothGatt gatt;

    public static synchronized BleManager instance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Must run before any other method: adapter and handler are set only here, and startScan or
     * connect would fail on null without them. Only the application context is kept.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        adapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public void setBleScanCallback(BleScanCallback callback) {
        bleScanCallback = callback;
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback callback) {
        connectChangeCallback = callback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback callback) {
        receiveDataCallback = callback;
    }

    /**
     * Scans for {@code seconds}, then reports onBleScanFinish. A scan still running is stopped
     * first without a report; no scanner (Bluetooth off) reports the error "-1".
     */
    public void startScan(int seconds) {
        // Restarting cancels the old timer and scan without reporting onBleScanFinish, so the old
        // scan's time cannot end the new one.
        if (scanning) {
            handler.removeCallbacks(scanTimeUp);
            scanner.stopScan(scanCallback);
        }
        // getBluetoothLeScanner returns null while Bluetooth is off. The error is then posted
        // rather than called directly, so it still arrives on the main thread.
        scanner = adapter.getBluetoothLeScanner();
        scanning = scanner != null;
        if (!scanning) {
            handler.post(() -> {
                if (bleScanCallback != null) {
                    bleScanCallback.onBleScanError("-1");
                }
            });
            return;
        }
        // Example: seconds 10 posts scanTimeUp 10000 ms later, which calls stopScan and reports
        // the finish.
        handler.postDelayed(scanTimeUp, seconds * 1000L);
        scanner.startScan(scanCallback);
    }

    /** Stops a running scan and reports onBleScanFinish; results that arrive later are dropped. */
    public void stopScan() {
        if (!scanning) {
            return;
        }
        // Cleared first, so results already posted are dropped by the scanning check when they
        // run.
        scanning = false;
        handler.removeCallbacks(scanTimeUp);
        scanner.stopScan(scanCallback);
        handler.post(() -> {
            if (bleScanCallback != null) {
                bleScanCallback.onBleScanFinish();
            }
        });
    }

    /**
     * A single shared instance, so removeCallbacks can find and cancel the posted timer.
     */
    private final Runnable scanTimeUp = this::stopScan;

    /** The scanner of the last scan, for BleUtil.releaseAllScanClient. */
    public BluetoothLeScanner getScanner() {
        return scanner;
    }

    /** The callback every scan runs with, for BleUtil.releaseAllScanClient. */
    public ScanCallback getScanCallback() {
        return scanCallback;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            // Prefers the name in the advertisement and falls back to the name the system has for
            // the device, which may be null.
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
            BleDevice bleDevice = new BleDevice(name, device.getAddress(), result.getRssi(),
                    record != null ? record.getBytes() : new byte[0], device);
            handler.post(() -> {
                if (scanning && bleScanCallback != null) {
                    bleScanCallback.onBleScan(bleDevice);
                }
            });
        }

        /** The system keeps a failed scan's client registered; BleUtil.releaseAllScanClient stops it. */
        @Override
        public void onScanFailed(int errorCode) {
            // After a failure only the error code is reported, never a finish.
            scanning = false;
            handler.removeCallbacks(scanTimeUp);
            handler.post(() -> {
                if (bleScanCallback != null) {
                    bleScanCallback.onBleScanError(String.valueOf(errorCode));
                }
            });
        }
    };

    /**
     * Connects to the device {@code mac}; {@code flag} true closes an earlier connection first. The
     * result comes to the connect-change callback, within {@code timeoutSeconds}.
     */
    public void connect(boolean flag, String mac, int timeoutSeconds) {
        if (flag) {
            close();
        }
        // autoConnect false asks for a direct attempt over LE, and the returned gatt becomes the
        // current one.
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        // Example: timeoutSeconds 15 posts connectTimeUp 15000 ms later; only a successful service
        // discovery or close cancels it.
        handler.postDelayed(connectTimeUp, timeoutSeconds * 1000L);
    }

    private final Runnable connectTimeUp = () -> {
        // The field is cleared before closing, so any event the closed gatt still delivers fails
        // the current-gatt check.
        BluetoothGatt timedOut = gatt;
        gatt = null;
        if (timedOut != null) {
            timedOut.disconnect();
            timedOut.close();
        }
        report(TIMEOUT);
    };

    /** The disconnection is reported with status 0. */
    public void disconnect() {
        // The gatt stays current, so its STATE_DISCONNECTED event passes the check and runs close
        // and then the report.
        BluetoothGatt current = gatt;
        if (current != null) {
            current.disconnect();
        }
    }

    /** Closes the gatt; nothing more is reported for it. */
    public void close() {
        // Cancelling the timer first keeps a closed attempt from reporting 2 later.
        handler.removeCallbacks(connectTimeUp);
        BluetoothGatt current = gatt;
        gatt = null;
        if (current != null) {
            current.close();
        }
    }

    /** Stops the scan, drops the connection and every callback. */
    public void release() {
        // Callbacks are cleared first, so stopScan's finish and any reports already queued reach
        // nobody.
        bleScanCallback = null;
        connectChangeCallback = null;
        receiveDataCallback = null;
        stopScan();
        BluetoothGatt current = gatt;
        close();
        if (current != null) {
            current.disconnect();
        }
    }

    /** The characteristic of the connected gatt, or null. */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID service, UUID characteristic) {
        // Read once into a local, so a close on another thread cannot null it between the check
        // and its use.
        BluetoothGatt current = gatt;
        BluetoothGattService gattService = current != null ? current.getService(service) : null;
        return gattService != null ? gattService.getCharacteristic(characteristic) : null;
    }

    /**
     * Turns notifications ({@code notify}) or indications of the characteristic on, or off when
     * {@code enable} is false, here and on the device through its configuration descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable,
                                              boolean notify) {
        BluetoothGatt current = gatt;
        if (current == null) {
            return;
        }
        current.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            // enable false writes the disable value whatever notify is; enable true picks
            // notifications when notify is true and indications otherwise.
            descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            // A characteristic without this descriptor is switched only locally, and the device is
            // not told.
            current.writeDescriptor(descriptor);
        }
    }

    /** Writes the data to the characteristic it names, then reads it back if asked to. */
    public void send(BleData data) {
        BluetoothGatt current = gatt;
        BluetoothGattCharacteristic characteristic =
                getGattCharacteristic(data.getUuidServices(), data.getUuidCharacteristic());
        if (current == null || characteristic == null) {
            return;
        }
        // The value is set on the characteristic object itself and then written; the read, when
        // asked for, is requested right after.
        characteristic.setValue(data.getData());
        current.writeCharacteristic(characteristic);
        if (data.isNeedReadCharacteristic()) {
            current.readCharacteristic(characteristic);
        }
    }

    private void report(int status) {
        handler.post(() -> {
            if (connectChangeCallback != null) {
                connectChangeCallback.onConnectChange(status);
            }
        });
    }

    private void receive(BluetoothGattCharacteristic characteristic, boolean read) {
        BleData data = new BleData();
        // The value is taken when the event arrives on the binder thread, before the post, not
        // when the post runs.
        data.setData(characteristic.getValue());
        data.setUuidServices(characteristic.getService().getUuid());
        data.setUuidCharacteristic(characteristic.getUuid());
        data.setRead(read);
        handler.post(() -> {
            if (receiveDataCallback != null) {
                receiveDataCallback.onBleReceive(data);
            }
        });
    }

    /** Events of a gatt that is no longer the current one are ignored. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connecting alone reports nothing; CONNECTED is reported only once discovery
                // succeeds.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect of the current gatt closes it and reports 0, whatever the status
                // argument says.
                close();
                report(DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A failed discovery reports nothing here, so the pending timeout later reports 2.
            if (g == gatt && status == BluetoothGatt.GATT_SUCCESS) {
                handler.removeCallbacks(connectTimeUp);
                report(CONNECTED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (g == gatt) {
                // false marks a notification or indication, as opposed to the result of a read.
                receive(characteristic, false);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped without a report.
            if (g == gatt && status == BluetoothGatt.GATT_SUCCESS) {
                receive(characteristic, true);
            }
        }
    };
}
