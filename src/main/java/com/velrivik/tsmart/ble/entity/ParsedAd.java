/*
 * Carries advertising fields, namely a service UUID, a local name, a manufacturer id and a flags
 * byte, and passes them between Android components as a Parcelable.
 */
package com.velrivik.tsmart.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ParsedAd implements Parcelable {

    /** 打包ad时填UUID */
    public UUID uuids;
    /** 打包ad时填名称 */
    public String localName;
    /** 打包ad时填厂商id */
    public short manufacturer;
    /** 打包ad时填标志，活动广播为0x06 固定广播为0x05*/
    public byte flags;

    public ParsedAd() {
    }

    protected ParsedAd(Parcel in) {
        uuids = (UUID) in.readSerializable();
        localName = in.readString();
        // The manufacturer id travels as an int and is cast back to short, which restores the
        // original value.
        manufacturer = (short) in.readInt();
        flags = in.readByte();
    }

    public static final Creator<ParsedAd> CREATOR = new Creator<ParsedAd>() {
        @Override
        public ParsedAd createFromParcel(Parcel in) {
            return new ParsedAd(in);
        }

        @Override
        public ParsedAd[] newArray(int size) {
            return new ParsedAd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order UUID, name, manufacturer, flags must match the Parcel constructor; the UUID
        // goes through writeSerializable because UUID is Serializable.
        dest.writeSerializable(uuids);
        dest.writeString(localName);
        dest.writeInt(manufacturer);
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeByte(this.flags);
    }
}
