/*
 * Holds eight raw fault status bytes from a device reply and passes them between Android
 * components as a Parcelable. parseData accepts only a 9-byte array, skips index 0 and copies
 * indexes 1 to 8 into state1 to state8; any other length leaves the previous values untouched. The
 * Parcel constructor reads the bytes in the same state1-to-state8 order that writeToParcel writes
 * them.
 */
package com.velrivik.tsmart.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorState implements Parcelable {
    public static final Parcelable.Creator<ErrorState> CREATOR = new Parcelable.Creator<ErrorState>() {
        public ErrorState createFromParcel(Parcel source) {
            return new ErrorState(source);
        }

        public ErrorState[] newArray(int size) {
            return new ErrorState[size];
        }
    };
    /** 状态1 */
    public byte state1;
    /** 状态2 */
    public byte state2;
    /** 状态3 */
    public byte state3;
    /** 状态4 */
    public byte state4;
    /** 状态5 */
    public byte state5;
    /** 状态6 */
    public byte state6;
    /** 状态7 */
    public byte state7;
    /** 状态8 */
    public byte state8;

    /**
     * Empty constructor for callers that fill the object with parseData; every state byte starts
     * at zero.
     */
    public ErrorState() {
    }

    /**
     * Order must match writeToParcel byte for byte, or every state byte shifts by one place.
     */
    protected ErrorState(Parcel in) {
        this.state1 = in.readByte();
        this.state2 = in.readByte();
        this.state3 = in.readByte();
        this.state4 = in.readByte();
        this.state5 = in.readByte();
        this.state6 = in.readByte();
        this.state7 = in.readByte();
        this.state8 = in.readByte();
    }

    public void parseData(byte[] datas) {
        if (datas.length != 9){
            return;
        }
        state1 = datas[1];
        state2 = datas[2];
        state3 = datas[3];
        state4 = datas[4];
        state5 = datas[5];
        state6 = datas[6];
        state7 = datas[7];
        state8 = datas[8];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.state1);
        dest.writeByte(this.state2);
        dest.writeByte(this.state3);
        dest.writeByte(this.state4);
        dest.writeByte(this.state5);
        dest.writeByte(this.state6);
        dest.writeByte(this.state7);
        dest.writeByte(this.state8);
    }
}
