/*
 * Holds a UUID, a name, a short and a byte, and writes them to a Parcel in a fixed order that the
 * Parcel constructor reads back.
 */
package com.velrivik.lib.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ParsedUuid implements Parcelable {
    public UUID uuids;
    public String localName;
    public short manufacturer;
    public byte flags;
    public static final Creator<ParsedUuid> CREATOR = new Creator<ParsedUuid>() {
        @Override
        public ParsedUuid createFromParcel(Parcel source) {
            return new ParsedUuid(source);
        }
        @Override
        public ParsedUuid[] newArray(int size) {
            return new ParsedUuid[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.uuids);
        dest.writeString(this.localName);
        // Parcel has no short writer, so the value is widened to int here and cast back on read
        // without loss.
        dest.writeInt(this.manufacturer);
        dest.writeByte(this.flags);
    }
    public ParsedUuid() {
    }
    /**
     * Reads in exactly the write order, so reordering one side alone scrambles the fields.
     */
    protected ParsedUuid(Parcel in) {
        this.uuids = (UUID) in.readSerializable();
        this.localName = in.readString();
        this.manufacturer = (short) in.readInt();
        this.flags = in.readByte();
    }
}
