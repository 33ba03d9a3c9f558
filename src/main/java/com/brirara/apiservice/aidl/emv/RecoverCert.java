/*
 * Groups a key index, a RID and a serial number so they can be passed through a Parcel. They are
 * written as one byte followed by two length-prefixed byte arrays, and createFromParcel reads them
 * back in that same order.
 */
package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于手动恢复卡公钥结构体
 *
 *
 */
public class RecoverCert implements Parcelable {

    public byte index;
    public byte[] rid;
    public byte[] sn;

    public byte getIndex() {
        return this.index;
    }

    public byte[] getRID() {
        return this.rid;
    }

    public byte[] getSN() {
        return this.sn;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setRID(byte[] rid) {
        this.rid = rid;
    }

    public void setSN(byte[] sn) {
        this.sn = sn;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(index);
        // A null rid or sn is written as length -1, and createByteArray reads it back as null.
        out.writeByteArray(rid);
        out.writeByteArray(sn);
    }

    public static final Creator<RecoverCert> CREATOR = new Creator<RecoverCert>() {

        // Reads index, rid and sn in write order. Any mismatch with writeToParcel would shift
        // every value that follows.
        public RecoverCert createFromParcel(Parcel in) {
            RecoverCert recoverCert = new RecoverCert();
            recoverCert.setIndex(in.readByte());
            recoverCert.setRID(in.createByteArray());
            recoverCert.setSN(in.createByteArray());
            return recoverCert;
        }

        public RecoverCert[] newArray(int size) {
            return new RecoverCert[size];
        }
    };

    public int describeContents() {
        return 0;
    }

}
