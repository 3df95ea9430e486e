/*
 * Holds cell and temperature-sensor counts, filled by parseData from a 3-byte reply (index 1
 * cells, index 2 sensors, index 0 unread) and passed between Android components as a Parcelable.
 */
package com.velrivik.tsmart.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryNum implements Parcelable {
    public static final Parcelable.Creator<BatteryNum> CREATOR = new Parcelable.Creator<BatteryNum>() {
        public BatteryNum createFromParcel(Parcel source) {
            return new BatteryNum(source);
        }

        public BatteryNum[] newArray(int size) {
            return new BatteryNum[size];
        }
    };
    /** 电芯个数 */
    public byte cellNum;
    /** 温度传感器个数 */
    public byte temNum;

    /**
     * Reads the two counts in the same order writeToParcel writes them; changing one side alone
     * swaps or corrupts the values.
     */
    protected BatteryNum(Parcel in) {
        this.cellNum = in.readByte();
        this.temNum = in.readByte();
    }

    public BatteryNum() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.cellNum);
        dest.writeByte(this.temNum);
    }

    public int describeContents() {
        return 0;
    }

    public void parseData(byte[] datas){
        // Any other length returns at once, leaving the counts at their last values, zero on a
        // fresh object.
        if (datas.length != 3)
            return;

        cellNum = datas[1];
        temNum = datas[2];
    }
}
