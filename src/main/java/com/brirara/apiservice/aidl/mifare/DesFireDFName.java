/*
 * Describes one card application by AID, ISO file ID and name, and copies it across a Parcel. Both
 * the Parcel constructor and CREATOR funnel into readFromParcel, so the field order is kept in
 * readFromParcel and writeToParcel only.
 */
package com.brirara.apiservice.aidl.mifare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Application information. Including AID, ISO file ID and DF name.
 */
public class DesFireDFName implements Parcelable {
    /**
     * Held as a long and written with writeLong, so the full 64-bit value crosses the Parcel
     * unchanged.
     */
    public long aid;
    public int isoFileId;
    public String dfName;

    public DesFireDFName() {
    }

    public long getAid() {
        return aid;
    }

    public String getDfName() {
        return dfName;
    }

    public int getIsoFileId() {
        return isoFileId;
    }

    public void readFromParcel(Parcel source) {
        aid = source.readLong();
        isoFileId = source.readInt();
        dfName = source.readString();
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setDfName(String dfName) {
        this.dfName = dfName;
    }

    public void setIsoFileId(int isoFileId) {
        this.isoFileId = isoFileId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aid);
        dest.writeInt(isoFileId);
        // A null dfName is written as null, and readString returns null on the other side.
        dest.writeString(dfName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DesFireDFName> CREATOR = new Creator<DesFireDFName>() {

        @Override
        public DesFireDFName createFromParcel(Parcel source) {
            return new DesFireDFName(source);
        }

        @Override
        public DesFireDFName[] newArray(int size) {
            return new DesFireDFName[size];
        }
    };

    public DesFireDFName(Parcel source) {
        readFromParcel(source);
    }
}
