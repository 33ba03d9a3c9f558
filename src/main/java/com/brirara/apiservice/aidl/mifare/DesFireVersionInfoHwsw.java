/*
 * Stores seven single-byte attributes of one hardware or software block of a card and moves them
 * across a Parcel. It has no readFromParcel, so the Parcel constructor is the only read path and
 * must list the bytes in the same order as writeToParcel: vendorId, type, subtype, versionMajor,
 * versionMinor, storageSize, protocol. DesFireVersionInfo writes it nested through writeParcelable
 * and rebuilds it through CREATOR.
 */
package com.brirara.apiservice.aidl.mifare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information of Mifare Desfire.
 */
public class DesFireVersionInfoHwsw implements Parcelable {
    public byte vendorId;
    public byte type;
    public byte subtype;
    public byte versionMajor;
    public byte versionMinor;
    public byte storageSize;
    public byte protocol;

    /**
     * Takes the seven values in the same order as the Parcel layout, so passing arguments by
     * position matches the order on the wire.
     */
    public DesFireVersionInfoHwsw(byte vendorId, byte type, byte subtype, byte versionMajor, byte versionMinor, byte storageSize, byte protocol) {
        this.vendorId = vendorId;
        this.type = type;
        this.subtype = subtype;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.storageSize = storageSize;
        this.protocol = protocol;
    }

    /**
     * Leaves every field at 0 until setters or the Parcel constructor fill them.
     */
    public DesFireVersionInfoHwsw() {
    }

    /** Get protocol type. */
    public byte getProtocol() {
        return protocol;
    }

    /** Get storage size. */
    public byte getStorageSize() {
        // The byte is signed, so a raw value of 0x18 reads as 24, but values of 0x80 and above
        // read negative; mask with 0xff to get the unsigned value.
        return storageSize;
    }

    public byte getSubtype() {
        return subtype;
    }

    public byte getType() {
        return type;
    }

    public byte getVendorId() {
        return vendorId;
    }

    /** Get version major. */
    public byte getVersionMajor() {
        return versionMajor;
    }

    /** Get version minor. */
    public byte getVersionMinor() {
        return versionMinor;
    }

    public void setProtocol(byte protocol) {
        this.protocol = protocol;
    }

    public void setStorageSize(byte storageSize) {
        this.storageSize = storageSize;
    }

    public void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setVendorId(byte vendorId) {
        this.vendorId = vendorId;
    }

    public void setVersionMajor(byte versionMajor) {
        this.versionMajor = versionMajor;
    }

    public void setVersionMinor(byte versionMinor) {
        this.versionMinor = versionMinor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(vendorId);
        dest.writeByte(type);
        dest.writeByte(subtype);
        dest.writeByte(versionMajor);
        dest.writeByte(versionMinor);
        dest.writeByte(storageSize);
        dest.writeByte(protocol);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DesFireVersionInfoHwsw> CREATOR = new Creator<DesFireVersionInfoHwsw>() {

        @Override
        public DesFireVersionInfoHwsw createFromParcel(Parcel source) {
            return new DesFireVersionInfoHwsw(source);
        }

        @Override
        public DesFireVersionInfoHwsw[] newArray(int size) {
            return new DesFireVersionInfoHwsw[size];
        }
    };

    /**
     * Reads exactly seven bytes; a new field must be added at the same position here and in
     * writeToParcel.
     */
    public DesFireVersionInfoHwsw(Parcel source) {
        vendorId = source.readByte();
        type = source.readByte();
        subtype = source.readByte();
        versionMajor = source.readByte();
        versionMinor = source.readByte();
        storageSize = source.readByte();
        protocol = source.readByte();
    }
}
