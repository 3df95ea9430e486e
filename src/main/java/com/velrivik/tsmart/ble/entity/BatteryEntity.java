/*
 * Holds what the app knows about one scanned battery: the Bluetooth device and signal strength
 * captured at scan time, plus readings such as current, voltage, capacity, cycles, state of charge
 * and temperature, and nested records for fault bytes, voltages and cell and sensor counts, most
 * of them filled through setters. It moves between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must list fields in exactly the same order and types,
 * because Parcel data carries no field names. The MAC address is not stored as a field; it is
 * always read from the device.
 */
package com.velrivik.tsmart.ble.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

public class BatteryEntity implements Parcelable {

    /**
     * Source of the MAC address for getMac and equals; may be null, in which case the entity
     * reports an empty MAC.
     */
    private BluetoothDevice device;
    private String name;
    /** 软件版本 */
    private String version;
    /** 电池簇数 */
    private int hardNum;
    /** 电池电流，单位 0.001A */
    private int mCurrent = 0;
    /** 电池电压，单位 0.001V  当前soc*/
    private int mVoltage = 0;
    /** 剩余容量，单位 0.01Ah*/
    private int mCapacity = 0;
    /** 循环次数 */
    private int mCycles = 0;
    /** 保护状态标志 */
    private int mStatus = 0;
    /** 电池SOC 00-100*/
    private int mSoc = 0;
    /** 电池温度:1.最高温度，2-3：保留 */
    private int mTemperature = 0;
    /** 设备的信号强度*/
    private int rssi = 0;
    /** 电池类型 */
    private int mBatteryType;
    /** 故障状态，详细字节键DB_ERROR_STATE */
    private ErrorState errorState;
    /** 电压，共22字节 */
    private Voltages voltages;
    /** 其他 电压*/
    private VoltagesOther voltagesOther;
    /** 对应0X01 */
    private boolean isCustomDevice;
    /** 根据isCustomDevice的值而读对应的详细信息，简述连接状态*/
    private String msg;
    /** 保留 */
    private int mCapacityOld1 = 0;
    /** 保留 AfeStatus*/
    private int afeStatus = 0;
    /** 电芯及温度传感器数量 */
    private BatteryNum batteryNum;




    /**
     * Builds an entity from a scan result; every reading stays at its default of zero, false or
     * null until a setter or the Parcel constructor sets it.
     */
    public BatteryEntity(String name, String address, int rssi, BluetoothDevice datas){
        this.name = name;
        this.rssi = rssi;
        device = datas;
    }

    /**
     * Reads fields in the order writeToParcel writes them: the device first, then the strings and
     * ints, the four nested Parcelables, the custom-device flag as one byte, and last msg, the
     * reserved capacity and afeStatus. Adding or moving a field here without the same change in
     * writeToParcel shifts every later read.
     */
    protected BatteryEntity(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        version = in.readString();
        hardNum = in.readInt();
        mCurrent = in.readInt();
        mVoltage = in.readInt();
        mCapacity = in.readInt();
        mCycles = in.readInt();
        mStatus = in.readInt();
        mSoc = in.readInt();
        mTemperature = in.readInt();
        rssi = in.readInt();
        mBatteryType = in.readInt();
        errorState = in.readParcelable(ErrorState.class.getClassLoader());
        voltages = in.readParcelable(Voltages.class.getClassLoader());
        voltagesOther = in.readParcelable(VoltagesOther.class.getClassLoader());
        batteryNum = in.readParcelable(BatteryNum.class.getClassLoader());
        // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
        isCustomDevice = in.readByte() != 0;
        msg = in.readString();
        mCapacityOld1 = in.readInt();
        afeStatus = in.readInt();
    }

    public boolean isCustomDevice() {
        return isCustomDevice;
    }

    public void setCustomDevice(boolean customDevice) {
        isCustomDevice = customDevice;
    }

    public int getmBatteryType() {
        return mBatteryType;
    }

    public int getHardNum() {
        return hardNum;
    }

    public void setHardNum(int hardNum) {
        this.hardNum = hardNum;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public void setErrorState(ErrorState errorState) {
        this.errorState = errorState;
    }

    public Voltages getVoltages() {
        return voltages;
    }

    public void setVoltages(Voltages voltages) {
        this.voltages = voltages;
    }

    public VoltagesOther getVoltagesOther() {
        return voltagesOther;
    }

    public void setVoltagesOther(VoltagesOther voltagesOther) {
        this.voltagesOther = voltagesOther;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setmCurrent(int mCurrent) {
        this.mCurrent = mCurrent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to an empty string when no device is attached, so callers and equals never get
     * null here.
     */
    public String getMac() {
        if (device != null){
            return device.getAddress();
        }
        return "";
    }

    public int getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(int voltage) {
        mVoltage = voltage;
    }

    public int getRssi() {
        return rssi;
    }

    public int getmCapacity() {
        return mCapacity;
    }

    public void setmCapacity(int capacity) {
        // Every capacity write also copies the value into mCapacityOld1, so after this call both
        // getters return the same number.
        mCapacityOld1 = capacity;
        mCapacity = capacity;
    }

    public int getmCycles() {
        return mCycles;
    }

    public void setmCycles(int cycles) {
        mCycles = cycles;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int status) {
        mStatus = status;
    }

    public int getmSoc() {
        return mSoc;
    }

    public void setmSoc(int soc) {
        mSoc = soc;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int temperature) {
        mTemperature = temperature;
    }

    public void setmBatteryType(int batteryType) {
        mBatteryType = batteryType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Android uses this to rebuild entities and arrays of them from a Parcel; each entity is built
     * through the Parcel constructor.
     */
    public static final Creator<BatteryEntity> CREATOR = new Creator<BatteryEntity>() {
        @Override
        public BatteryEntity createFromParcel(Parcel in) {
            return new BatteryEntity(in);
        }

        @Override
        public BatteryEntity[] newArray(int size) {
            return new BatteryEntity[size];
        }
    };

    public int getmCapacityOld1() {
        return mCapacityOld1;
    }

    public int getAfeStatus() {
        return afeStatus;
    }

    public void setAfeStatus(int afeStatus) {
        this.afeStatus = afeStatus;
    }

    public BatteryNum getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(BatteryNum batteryNum) {
        this.batteryNum = batteryNum;
    }

    /**
     * Two entities are equal when their MAC strings and their names match; null or another type
     * is never equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof BatteryEntity)) return false;
        BatteryEntity entity = (BatteryEntity) obj;
        // Two entities without a device both report an empty MAC, so they are equal whenever their
        // names match, including two null names.
        return getMac().equals(entity.getMac()) && Objects.equals(name, entity.name);
    }

    public BluetoothDevice getDevice()
    {
        return device;
    }

    public void setDevice(BluetoothDevice datas)
    {
        device = datas;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor; a null nested object
        // is written as a null marker and reads back as null.
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(hardNum);
        dest.writeInt(mCurrent);
        dest.writeInt(mVoltage);
        dest.writeInt(mCapacity);
        dest.writeInt(mCycles);
        dest.writeInt(mStatus);
        dest.writeInt(mSoc);
        dest.writeInt(mTemperature);
        dest.writeInt(rssi);
        dest.writeInt(mBatteryType);
        dest.writeParcelable(errorState, flags);
        dest.writeParcelable(voltages, flags);
        dest.writeParcelable(voltagesOther, flags);
        dest.writeParcelable(batteryNum, flags);
        // The flag is encoded as one byte, 1 for true and 0 for false, matching the non-zero check
        // in the Parcel constructor.
        dest.writeByte((byte) (isCustomDevice ? 1 : 0));
        dest.writeString(msg);
        dest.writeInt(mCapacityOld1);
        dest.writeInt(afeStatus);
    }
}
