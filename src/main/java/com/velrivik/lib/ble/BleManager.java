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
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;

import java.util.List;
import java.util.UUID;

/**
 * Scans for BLE devices and keeps one GATT connection.
 *
 * <p>Every callback to the app ({@link BleScanCallback}, {@link BleConnectChangeCallback},
 * {@link BleReceiveDataCallback}) is posted to the main thread, and the callback that is set when
 * the event is delivered gets it. The methods may be called from any thread.
 *
 * <p>{@link BleConnectChangeCallback#onConnectChange(int)} gets {@link #STATUS_CONNECTED} once the
 * services of a new connection are discovered, {@link #STATUS_DISCONNECTED} when the connection
 * attempt fails or the link is lost (the gatt is then closed), and {@link #STATUS_TIMEOUT} when the
 * services were not discovered within the time given to {@link #connect}.
 */
@SuppressWarnings("deprecation") // BluetoothGattCharacteristic.setValue / getValue and the 2- and
// 3-argument gatt callbacks: still called by the framework, and what the callers rely on.
public final class BleManager {

    private static final String TAG = "BleManager";

    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STATUS_TIMEOUT = 2;

    /** Reported to {@link BleScanCallback#onBleScanError} when no scan could be started. */
    private static final String ERROR_NO_SCANNER = "-1";

    /** Client Characteristic Configuration descriptor. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static volatile BleManager sInstance;

    public static BleManager instance() {
        BleManager manager = sInstance;
        if (manager == null) {
            synchronized (BleManager.class) {
                manager = sInstance;
                if (manager == null) {
                    manager = new BleManager();
                    sInstance = manager;
                }
            }
        }
        return manager;
    }

    /** Guards every field below that is not volatile or final. */
    private final Object lock = new Object();

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;

    private volatile BleScanCallback bleScanCallback;
    private volatile BleConnectChangeCallback connectChangeCallback;
    private volatile BleReceiveDataCallback receiveDataCallback;

    /** Scanner of the last scan started; kept after the scan ends (see {@link #getScanner()}). */
    private BluetoothLeScanner scanner;
    private boolean scanning;
    private final ScanCallback scanCallback = new ManagerScanCallback();
    private final Runnable scanTimeUp = this::onScanTimeUp;

    /** The current connection attempt or connection, or null. */
    private Connection connection;

    private BleManager() {
    }

    /** Keeps the application context, its Bluetooth adapter and a main-thread handler. */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        BluetoothManager bluetoothManager =
                (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter newAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        BluetoothLeScanner oldScanner = null;
        BluetoothGatt oldGatt = null;
        synchronized (lock) {
            if (this.context != null && this.context != app) {
                // Bound to another application before: its scan and connection are dropped
                // without reports.
                if (scanning) {
                    handler().removeCallbacks(scanTimeUp);
                    scanning = false;
                    oldScanner = scanner;
                }
                scanner = null;
                Connection old = detachConnectionLocked();
                oldGatt = old != null ? old.gatt : null;
            }
            this.context = app;
            this.adapter = newAdapter;
            handler();
        }
        if (oldScanner != null) {
            stopScanner(oldScanner);
        }
        if (oldGatt != null) {
            closeGatt(oldGatt, false);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Scanning

    public void setBleScanCallback(BleScanCallback callback) {
        bleScanCallback = callback;
    }

    /**
     * Scans for {@code seconds}, then reports {@link BleScanCallback#onBleScanFinish()}. A scan that
     * is still running is stopped first, without a finish report.
     */
    public void startScan(int seconds) {
        synchronized (lock) {
            stopScanLocked();
            BluetoothLeScanner leScanner = null;
            if (adapter != null) {
                try {
                    leScanner = adapter.getBluetoothLeScanner();
                } catch (RuntimeException e) {
                    Log.w(TAG, "no BLE scanner", e);
                }
            }
            if (leScanner == null) {
                postScanError(ERROR_NO_SCANNER);
                return;
            }
            scanner = leScanner;
            scanning = true;
            // Posted before the scan starts, so a failure reported while it starts cancels it.
            handler().postDelayed(scanTimeUp, Math.max(0, seconds) * 1000L);
            ScanSettings settings =
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            try {
                leScanner.startScan(null, settings, scanCallback);
            } catch (RuntimeException e) {
                // Bluetooth turned off meanwhile, or the scan permission is missing.
                Log.w(TAG, "startScan failed", e);
                handler().removeCallbacks(scanTimeUp);
                scanning = false;
                postScanError(ERROR_NO_SCANNER);
            }
        }
    }

    /** Stops a running scan and reports {@link BleScanCallback#onBleScanFinish()}. */
    public void stopScan() {
        boolean stopped;
        synchronized (lock) {
            stopped = stopScanLocked();
        }
        if (stopped) {
            postScanFinish();
        }
    }

    /**
     * The callback every scan of this manager runs with. A scan that failed may leave it
     * registered with the system; {@code BleUtil.releaseAllScanClient} stops it with this.
     */
    public ScanCallback getScanCallback() {
        return scanCallback;
    }

    /** The scanner the last scan was started on, or null if none was started. */
    public BluetoothLeScanner getScanner() {
        synchronized (lock) {
            return scanner;
        }
    }

    /** @return whether a scan was running. */
    private boolean stopScanLocked() {
        if (!scanning) {
            return false;
        }
        handler().removeCallbacks(scanTimeUp);
        scanning = false;
        stopScanner(scanner);
        return true;
    }

    private void stopScanner(BluetoothLeScanner leScanner) {
        if (leScanner == null) {
            return;
        }
        try {
            leScanner.stopScan(scanCallback);
        } catch (RuntimeException e) {
            // Bluetooth already off (the system ended the scan) or permission missing.
            Log.w(TAG, "stopScan failed", e);
        }
    }

    private void onScanTimeUp() {
        boolean stopped;
        synchronized (lock) {
            stopped = stopScanLocked();
        }
        if (stopped) {
            postScanFinish();
        }
    }

    private boolean isScanning() {
        synchronized (lock) {
            return scanning;
        }
    }

    private void onScanResult(ScanResult result) {
        if (result == null || result.getDevice() == null || !isScanning()) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        String name = record != null ? record.getDeviceName() : null;
        if (name == null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        byte[] bytes = record != null ? record.getBytes() : null;
        if (bytes == null) {
            bytes = new byte[0];
        }
        final BleDevice bleDevice =
                new BleDevice(name, device.getAddress(), result.getRssi(), bytes, device);
        handler().post(() -> {
            // A result that arrives after the scan was stopped is dropped.
            BleScanCallback callback = bleScanCallback;
            if (callback != null && isScanning()) {
                callback.onBleScan(bleDevice);
            }
        });
    }

    private void onScanFailed(int errorCode) {
        synchronized (lock) {
            if (scanning) {
                handler().removeCallbacks(scanTimeUp);
                scanning = false;
                // No stopScan here: the client stays registered; BleUtil.releaseAllScanClient
                // releases it.
            }
        }
        postScanError(String.valueOf(errorCode));
    }

    private void postScanFinish() {
        handler().post(() -> {
            BleScanCallback callback = bleScanCallback;
            if (callback != null) {
                callback.onBleScanFinish();
            }
        });
    }

    private void postScanError(final String error) {
        handler().post(() -> {
            BleScanCallback callback = bleScanCallback;
            if (callback != null) {
                callback.onBleScanError(error);
            }
        });
    }

    private final class ManagerScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleManager.this.onScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results == null) {
                return;
            }
            for (ScanResult result : results) {
                BleManager.this.onScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleManager.this.onScanFailed(errorCode);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Connection

    public void setBleConnectChangeCallback(BleConnectChangeCallback callback) {
        connectChangeCallback = callback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback callback) {
        receiveDataCallback = callback;
    }

    /**
     * Connects to the device {@code mac} over LE. The manager keeps one connection: an earlier
     * one is closed first (with {@code flag} true it is also disconnected before it is closed);
     * it reports nothing more. The result comes to the connect-change callback: 1 once the
     * services are discovered, 0 if the connection fails (or {@code mac} is not a valid
     * address), 2 if the services were not discovered within {@code timeoutSeconds}.
     */
    public void connect(boolean flag, String mac, int timeoutSeconds) {
        BluetoothGatt oldGatt;
        Context ctx;
        BluetoothAdapter bluetoothAdapter;
        synchronized (lock) {
            Connection old = detachConnectionLocked();
            oldGatt = old != null ? old.gatt : null;
            ctx = context;
            bluetoothAdapter = adapter;
        }
        if (oldGatt != null) {
            closeGatt(oldGatt, flag);
        }

        BluetoothDevice device = null;
        if (ctx != null && bluetoothAdapter != null && mac != null) {
            try {
                device = bluetoothAdapter.getRemoteDevice(mac);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid address " + mac);
            }
        }
        if (device == null) {
            postConnectChange(STATUS_DISCONNECTED);
            return;
        }

        Connection attempt = new Connection();
        synchronized (lock) {
            connection = attempt;
            handler().postDelayed(attempt.timeout, Math.max(0, timeoutSeconds) * 1000L);
        }
        BluetoothGatt gatt = null;
        try {
            gatt = device.connectGatt(ctx, false, attempt, BluetoothDevice.TRANSPORT_LE);
        } catch (RuntimeException e) {
            Log.w(TAG, "connectGatt failed", e);
        }
        boolean failed = false;
        boolean superseded = false;
        synchronized (lock) {
            if (connection != attempt) {
                // Closed, timed out or replaced while connectGatt ran.
                superseded = true;
            } else if (gatt == null) {
                connection = null;
                handler().removeCallbacks(attempt.timeout);
                failed = true;
            } else if (attempt.gatt == null) {
                attempt.gatt = gatt;
            }
        }
        if (superseded && gatt != null) {
            closeGatt(gatt, true);
        }
        if (failed) {
            postConnectChange(STATUS_DISCONNECTED);
        }
    }

    /** Disconnects the current gatt; the disconnection is then reported with status 0. */
    public void disconnect() {
        BluetoothGatt gatt = currentGatt();
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (SecurityException e) {
                Log.w(TAG, "disconnect failed", e);
            }
        }
    }

    /** Closes the current gatt and forgets it; nothing more is reported for it. */
    public void close() {
        BluetoothGatt gatt;
        synchronized (lock) {
            Connection old = detachConnectionLocked();
            gatt = old != null ? old.gatt : null;
        }
        if (gatt != null) {
            closeGatt(gatt, false);
        }
    }

    /** Stops the scan, disconnects and closes the gatt, and drops all callbacks. */
    public void release() {
        bleScanCallback = null;
        connectChangeCallback = null;
        receiveDataCallback = null;
        BluetoothGatt gatt;
        synchronized (lock) {
            stopScanLocked();
            Connection old = detachConnectionLocked();
            gatt = old != null ? old.gatt : null;
        }
        if (gatt != null) {
            closeGatt(gatt, true);
        }
    }

    /** The characteristic of the current gatt, or null if there is none (yet). */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID service, UUID characteristic) {
        return characteristicOf(currentGatt(), service, characteristic);
    }

    /**
     * Turns notifications ({@code notify} true) or indications of {@code characteristic} on, or
     * off when {@code enable} is false, locally and in its configuration descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enable, boolean notify) {
        BluetoothGatt gatt = currentGatt();
        if (gatt == null || characteristic == null) {
            return;
        }
        try {
            gatt.setCharacteristicNotification(characteristic, enable);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            if (descriptor == null) {
                return;
            }
            byte[] value;
            if (!enable) {
                value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            } else if (notify) {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
                value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(descriptor, value);
            } else {
                descriptor.setValue(value);
                gatt.writeDescriptor(descriptor);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "setCharacteristicNotification failed", e);
        }
    }

    /**
     * Writes {@code data.getData()} to the characteristic it names, and reads it back when
     * {@code data.isNeedReadCharacteristic()}. Does nothing without a connection or characteristic.
     */
    public void send(BleData data) {
        if (data == null || data.getData() == null) {
            return;
        }
        BluetoothGatt gatt = currentGatt();
        BluetoothGattCharacteristic characteristic =
                characteristicOf(gatt, data.getUuidServices(), data.getUuidCharacteristic());
        if (characteristic == null) {
            return;
        }
        try {
            characteristic.setValue(data.getData());
            if (!gatt.writeCharacteristic(characteristic)) {
                Log.w(TAG, "writeCharacteristic not started");
            }
            if (data.isNeedReadCharacteristic()) {
                gatt.readCharacteristic(characteristic);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "send failed", e);
        }
    }

    private BluetoothGatt currentGatt() {
        synchronized (lock) {
            return connection != null ? connection.gatt : null;
        }
    }

    private static BluetoothGattCharacteristic characteristicOf(BluetoothGatt gatt, UUID service,
                                                                UUID characteristic) {
        if (gatt == null || service == null || characteristic == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(service);
        return gattService != null ? gattService.getCharacteristic(characteristic) : null;
    }

    /** Forgets the current connection and cancels its timeout; the caller closes its gatt. */
    private Connection detachConnectionLocked() {
        Connection old = connection;
        connection = null;
        if (old != null) {
            handler().removeCallbacks(old.timeout);
        }
        return old;
    }

    /** Callbacks of a detached connection are ignored, so this reports nothing. */
    private static void closeGatt(BluetoothGatt gatt, boolean disconnectFirst) {
        try {
            if (disconnectFirst) {
                gatt.disconnect();
            }
            gatt.close();
        } catch (RuntimeException e) {
            Log.w(TAG, "close failed", e);
        }
    }

    private void onConnectTimeout(Connection attempt) {
        BluetoothGatt gatt;
        synchronized (lock) {
            if (connection != attempt || attempt.servicesDiscovered) {
                return;
            }
            connection = null;
            gatt = attempt.gatt;
        }
        if (gatt != null) {
            closeGatt(gatt, true);
        }
        postConnectChange(STATUS_TIMEOUT);
    }

    private void postConnectChange(final int status) {
        handler().post(() -> {
            BleConnectChangeCallback callback = connectChangeCallback;
            if (callback != null) {
                callback.onConnectChange(status);
            }
        });
    }

    private void postReceived(BluetoothGattCharacteristic characteristic, byte[] value, boolean read) {
        final BleData data = new BleData();
        data.setData(value != null ? value.clone() : null);
        BluetoothGattService service = characteristic.getService();
        data.setUuidServices(service != null ? service.getUuid() : null);
        data.setUuidCharacteristic(characteristic.getUuid());
        data.setNeedReadCharacteristic(false);
        data.setRead(read);
        handler().post(() -> {
            BleReceiveDataCallback callback = receiveDataCallback;
            if (callback != null) {
                callback.onBleReceive(data);
            }
        });
    }

    /** The main-thread handler, made again if the main looper changed. */
    private Handler handler() {
        synchronized (lock) {
            Looper main = Looper.getMainLooper();
            if (handler == null || handler.getLooper() != main) {
                handler = new Handler(main);
            }
            return handler;
        }
    }

    /** One connection attempt; its gatt callbacks count only while it is the current one. */
    private final class Connection extends BluetoothGattCallback {
        /** Guarded by {@link #lock}. */
        BluetoothGatt gatt;
        /** Guarded by {@link #lock}. */
        boolean servicesDiscovered;
        final Runnable timeout = () -> onConnectTimeout(this);

        /** @return whether this is the current connection; records its gatt if not yet known. */
        private boolean isCurrent(BluetoothGatt g) {
            synchronized (lock) {
                if (connection != this) {
                    return false;
                }
                if (gatt == null) {
                    gatt = g;
                }
                return true;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!isCurrent(g)) {
                    return;
                }
                try {
                    if (!g.discoverServices()) {
                        // The timeout reports it.
                        Log.w(TAG, "discoverServices not started");
                    }
                } catch (SecurityException e) {
                    Log.w(TAG, "discoverServices failed", e);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (lock) {
                    if (connection != this) {
                        return;
                    }
                    detachConnectionLocked();
                }
                closeGatt(g, false);
                postConnectChange(STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The timeout reports it.
                return;
            }
            synchronized (lock) {
                if (connection != this || servicesDiscovered) {
                    return;
                }
                if (gatt == null) {
                    gatt = g;
                }
                servicesDiscovered = true;
                handler().removeCallbacks(timeout);
            }
            postConnectChange(STATUS_CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g,
                                            BluetoothGattCharacteristic characteristic) {
            if (characteristic == null || !isCurrent(g)) {
                return;
            }
            postReceived(characteristic, characteristic.getValue(), false);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (characteristic == null || status != BluetoothGatt.GATT_SUCCESS || !isCurrent(g)) {
                return;
            }
            postReceived(characteristic, characteristic.getValue(), true);
        }
    }
}
