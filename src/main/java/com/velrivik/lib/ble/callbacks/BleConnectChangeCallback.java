package com.velrivik.lib.ble.callbacks;

/** Connection changes of {@code BleManager}; called on the main thread. */
public interface BleConnectChangeCallback {

    /**
     * @param status 1: connected and services discovered; 0: the connection failed or was lost;
     *               2: the connection attempt timed out (services not discovered in time).
     */
    void onConnectChange(int status);
}
