/*
 * Carries one characteristic's bytes in either direction, together with the service and
 * characteristic UUIDs that locate it: a send request filled through the setters, or a received
 * value handed to a callback. The no-argument constructor leaves the data and both UUIDs null and
 * both flags false until the setters run. Nothing here checks that a send sets
 * needReadCharacteristic or that a received value sets read.
 */
package com.velrivik.lib.ble.entity;

import java.util.UUID;

/**
 * Bytes exchanged with one characteristic: what {@code BleManager.send} writes, and what the
 * receive callback gets.
 */
public class BleData {

    /**
     * Held by reference: the setter stores the array and the getter returns that same array, so
     * later writes into it change what this object carries.
     */
    private byte[] data;
    private UUID uuidServices;
    private UUID uuidCharacteristic;
    /** For a send: read the characteristic back after writing it. */
    private boolean needReadCharacteristic;
    /** For received data: true when it is the result of a read, false for a notification. */
    private boolean read;

    public BleData() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public UUID getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(UUID uuidServices) {
        this.uuidServices = uuidServices;
    }

    public UUID getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(UUID uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    public boolean isNeedReadCharacteristic() {
        return needReadCharacteristic;
    }

    public void setNeedReadCharacteristic(boolean needReadCharacteristic) {
        this.needReadCharacteristic = needReadCharacteristic;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
