/*
 * Bundles the version data of a card: two nested hardware and software records, the UID, the batch
 * number, and the production week and year. writeToParcel and readFromParcel use the same order:
 * the nested records first, then the two byte arrays, then the two bytes. The Parcel constructor
 * and CREATOR reuse readFromParcel. The getters and setters return and store the arrays and nested
 * objects themselves, so a caller that changes a returned array changes this object.
 */
package com.brirara.apiservice.aidl.mifare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mifare Desfire version information.
 */
public class DesFireVersionInfo implements Parcelable {
    public byte[] uid;
    public byte[] batchNumber;
    public byte productionWeek;
    public byte productionYear;
    public DesFireVersionInfoHwsw hardware;
    public DesFireVersionInfoHwsw software;

    public DesFireVersionInfo() {
    }

    public byte[] getBatchNumber() {
        return batchNumber;
    }

    public DesFireVersionInfoHwsw getHardware() {
        return hardware;
    }

    public byte getProductionWeek() {
        return productionWeek;
    }

    public byte getProductionYear() {
        return productionYear;
    }

    public DesFireVersionInfoHwsw getSoftware() {
        return software;
    }

    public byte[] getUid() {
        return uid;
    }

    public void readFromParcel(Parcel source) {
        // readParcelable needs the class loader of the nested type to turn the class name written
        // by writeParcelable back into a DesFireVersionInfoHwsw; a null record written by
        // writeParcelable comes back as null.
        hardware = source.readParcelable(DesFireVersionInfoHwsw.class.getClassLoader());
        software = source.readParcelable(DesFireVersionInfoHwsw.class.getClassLoader());
        // createByteArray allocates a new array of the length that was written, and returns null
        // when a null array was written.
        uid = source.createByteArray();
        batchNumber = source.createByteArray();
        productionWeek = source.readByte();
        productionYear = source.readByte();
    }

    public void setBatchNumber(byte[] batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setHardware(DesFireVersionInfoHwsw hardware) {
        this.hardware = hardware;
    }

    public void setProductionWeek(byte productionWeek) {
        this.productionWeek = productionWeek;
    }

    public void setProductionYear(byte productionYear) {
        this.productionYear = productionYear;
    }

    public void setSoftware(DesFireVersionInfoHwsw software) {
        this.software = software;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(hardware, flags);
        dest.writeParcelable(software, flags);
        dest.writeByteArray(uid);
        dest.writeByteArray(batchNumber);
        dest.writeByte(productionWeek);
        dest.writeByte(productionYear);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DesFireVersionInfo> CREATOR = new Creator<DesFireVersionInfo>() {

        @Override
        public DesFireVersionInfo createFromParcel(Parcel source) {
            return new DesFireVersionInfo(source);
        }

        @Override
        public DesFireVersionInfo[] newArray(int size) {
            return new DesFireVersionInfo[size];
        }
    };

    public DesFireVersionInfo(Parcel source) {
        readFromParcel(source);
    }
}
