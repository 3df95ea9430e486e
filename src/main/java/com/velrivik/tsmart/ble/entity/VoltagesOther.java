/*
 * Stores a second set of eight 16-bit voltage readings, using the same 17-byte packet layout and
 * Parcel format as Voltages. parseDatas decodes raw bytes into the fields, and writeToParcel with
 * the Parcel constructor, reached through CREATOR, carry them between processes in matching field
 * order.
 */
package com.velrivik.tsmart.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.tsmart.ble.Util.NumberUtil;

public class VoltagesOther implements Parcelable {

    /**
     * All eight values default to 0 until a valid packet is parsed or a Parcel is read.
     */
    public short voltage1;
    public short voltage2;
    public short voltage3;
    public short voltage4;
    public short voltage5;
    public short voltage6;
    public short voltage7;
    public short voltage8;

    public VoltagesOther() {
    }

    protected VoltagesOther(Parcel in) {
        // This order must mirror writeToParcel; the cast back to short is lossless because each
        // int came from a short.
        voltage1 = (short) in.readInt();
        voltage2 = (short) in.readInt();
        voltage3 = (short) in.readInt();
        voltage4 = (short) in.readInt();
        voltage5 = (short) in.readInt();
        voltage6 = (short) in.readInt();
        voltage7 = (short) in.readInt();
        voltage8 = (short) in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Shorts are written as ints, eight in a row, which the Parcel constructor reads back in
        // the same sequence.
        dest.writeInt(voltage1);
        dest.writeInt(voltage2);
        dest.writeInt(voltage3);
        dest.writeInt(voltage4);
        dest.writeInt(voltage5);
        dest.writeInt(voltage6);
        dest.writeInt(voltage7);
        dest.writeInt(voltage8);
    }

    // Expects 17 bytes: the first byte is skipped, then eight 2-byte voltage values follow.
    public void parseDatas(byte[] datas) {

        // A wrong length, including an empty array, leaves every field at its previous value
        // without any error; null throws on datas.length.
        if (datas.length != 17) {
            return;
        }
        byte[] voltage1b = new byte[2];
        byte[] voltage2b = new byte[2];
        byte[] voltage3b = new byte[2];
        byte[] voltage4b = new byte[2];
        byte[] voltage5b = new byte[2];
        byte[] voltage6b = new byte[2];
        byte[] voltage7b = new byte[2];
        byte[] voltage8b = new byte[2];
        // Offset 2n-1 gives value n, so voltage4 reads bytes 7-8 and byte 0 is never used.
        System.arraycopy(datas, 1, voltage1b, 0, 2);
        System.arraycopy(datas, 3, voltage2b, 0, 2);
        System.arraycopy(datas, 5, voltage3b, 0, 2);
        System.arraycopy(datas, 7, voltage4b, 0, 2);
        System.arraycopy(datas, 9, voltage5b, 0, 2);
        System.arraycopy(datas, 11, voltage6b, 0, 2);
        System.arraycopy(datas, 13, voltage7b, 0, 2);
        System.arraycopy(datas, 15, voltage8b, 0, 2);
        // NumberUtil.bs2short decides byte order and sign for each 2-byte pair.
        voltage1 = NumberUtil.bs2short(voltage1b);
        voltage2 = NumberUtil.bs2short(voltage2b);
        voltage3 = NumberUtil.bs2short(voltage3b);
        voltage4 = NumberUtil.bs2short(voltage4b);
        voltage5 = NumberUtil.bs2short(voltage5b);
        voltage6 = NumberUtil.bs2short(voltage6b);
        voltage7 = NumberUtil.bs2short(voltage7b);
        voltage8 = NumberUtil.bs2short(voltage8b);

    }

    /**
     * Required by the Parcelable contract; newArray only allocates, leaving every element null.
     */
    public static final Creator<VoltagesOther> CREATOR = new Creator<VoltagesOther>() {
        @Override
        public VoltagesOther createFromParcel(Parcel in) {
            return new VoltagesOther(in);
        }

        @Override
        public VoltagesOther[] newArray(int size) {
            return new VoltagesOther[size];
        }
    };
}
