/*
 * Records one scan sighting in final fields that the constructor sets once and the getters only
 * read back. None of the arguments is checked, so a null name or record passes straight through.
 */
package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/** One scan result: a device and the advertisement it was seen with. */
public class BleDevice {

    private final String name;
    private final String mac;
    private final int rssi;
    /**
     * Final only as a reference: the getter hands out this same array, so any holder can still
     * change its bytes.
     */
    private final byte[] scanRecord;
    private final BluetoothDevice device;

    /**
     * @param name       advertised name, or the device's known name, or null
     * @param mac        the device's address
     * @param rssi       signal strength in dBm
     * @param scanRecord the raw advertisement bytes
     * @param device     the remote device
     */
    public BleDevice(String name, String mac, int rssi, byte[] scanRecord, BluetoothDevice device) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
