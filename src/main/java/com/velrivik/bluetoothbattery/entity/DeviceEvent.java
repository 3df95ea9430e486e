/*
 * Carries one BatteryEntity, stored as given, as a single event object.
 */
package com.velrivik.bluetoothbattery.entity;

import com.velrivik.tsmart.ble.entity.BatteryEntity;

public class DeviceEvent {
    public BatteryEntity batteryEntity;
    public DeviceEvent(BatteryEntity batteryEntity) {
        this.batteryEntity = batteryEntity;
    }
}
