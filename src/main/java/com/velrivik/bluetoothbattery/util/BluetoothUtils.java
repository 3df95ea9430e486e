/*
 * Reads battery levels of Bluetooth devices by reflection on hidden framework methods and only
 * logs them under the tag "dddd"; nothing is returned. getbattery checks one given device, while
 * getBluetoothDeviceBattery scans every bonded device once the adapter reports a connection. A
 * device is logged only when it is connected and its level is above zero.
 */
package com.velrivik.bluetoothbattery.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothUtils {
    public  static void getbattery(BluetoothDevice device){
        // Any failure, including a missing hidden method or a null device making invoke throw,
        // ends in the empty catch, so the caller sees nothing.
        try {
            Method getBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
            getBatteryLevel.setAccessible(true);
            Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
            isConnected.setAccessible(true);
            boolean connected = (boolean) isConnected.invoke(device);
            int batteryLevel = (int) getBatteryLevel.invoke(device);
            
            if (device != null && batteryLevel > 0 && connected) {
                Log.e("dddd", device.getName() +"    电量:  "+ batteryLevel);
            }
        } catch (Exception e) {
        
        }
        
    }

    public static void getBluetoothDeviceBattery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            Method getConnectionState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            getConnectionState.setAccessible(true);
            // The reflected state is compared with STATE_CONNECTED; any other state logs a
            // not-found message and skips the scan.
            int connectionState = (int) getConnectionState.invoke(bluetoothAdapter);

            if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                for (BluetoothDevice device : pairedDevices) {
                    // Method lookups repeat for every bonded device; an exception on one device
                    // ends the loop for the rest and only prints the stack trace.
                    Method getBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
                    getBatteryLevel.setAccessible(true);
                    Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    isConnected.setAccessible(true);
                    boolean connected = (boolean) isConnected.invoke(device);
                    int batteryLevel = (int) getBatteryLevel.invoke(device);
                    if (device != null && batteryLevel > 0 && connected) {
                
                        Log.e("dddd", device.getName() +"    电量:  "+ batteryLevel);
                    }
                }
            } else {
                Log.e("dddd","No Connected Bluetooth Devices Found" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
