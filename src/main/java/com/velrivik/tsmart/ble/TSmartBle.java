/*
 * Splits a byte array into writes of up to 16 bytes to the device's write characteristic and
 * passes each one to BleManager from a new background thread, so the caller returns at once.
 * Chunks go out in order, with a 250 ms pause after each one, the last included.
 */
package com.velrivik.tsmart.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.velrivik.lib.ble.BleManager;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.tsmart.ble.Util.Constant;

public class TSmartBle {

    /**
     * Sends the data in 16-byte chunks on a background thread, 250 ms apart.
     */
    public static void sendData(byte[] b){
        new Thread(() -> {
            int mod = b.length % 16;
            int loop;
            // The last chunk holds the remainder, or a full 16 bytes when the length divides
            // evenly: 35 bytes give loop 3 and chunks of 16, 16 and 3; 32 bytes give loop 2 and
            // two 16-byte chunks; an empty array gives loop 0 and sends nothing.
            if (mod == 0) {
                loop = b.length / 16;
                mod = 16;
            } else {
                loop = b.length / 16 + 1;
            }
            int with = 0;
            for (int i = 0; i < loop; i++) {
                byte[] send;
                if (i == loop - 1) {
                    send = new byte[mod];
                    System.arraycopy(b, with, send, 0, mod);
                    with += mod;
                } else {
                    send = new byte[16];
                    System.arraycopy(b, with, send, 0, 16);
                    with += 16;
                }

                BluetoothGattCharacteristic characteristic = BleManager.instance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_WRITE);
                // If the characteristic is missing, the thread ends, so this chunk and all later
                // ones are dropped.
                if(characteristic == null){
                    return;
                }
                characteristic.setValue(send);
                BleData bleData = new BleData();
                bleData.setData(send);
                bleData.setUuidServices(Constant.UUID_SERVICE);
                bleData.setUuidCharacteristic(Constant.UUID_WRITE);
                bleData.setNeedReadCharacteristic(false);
                bleData.setRead(false);
                BleManager.instance().send(bleData);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                   // An interrupt is only printed, and the loop goes on with the next chunk.
                   e.printStackTrace();
                }
            }
        }).start();
    }
}
