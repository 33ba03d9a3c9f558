/*
 * Holds a public key record (RID, key index, key bytes and expiry date) and passes it through a
 * Parcel. CREATOR reads rid, index, pubKey and expDate in exactly the order writeToParcel writes
 * them. The stream carries no tags, so changing the order on only one side corrupts the result.
 */
package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 香港卡公钥
 *
 *
 */
public class SMCAPublicKey implements Parcelable {

    /**
     * All three array fields start null and are stored by reference. The setters check neither
     * their length nor their content.
     */
    public byte[] rid;
    public byte index;
    public byte[] pubKey;
    public byte[] expDate;

    /**
     * 用于制卡公钥的有效期 (YYYYMMDD)
     */
    public byte[] getExpDate() {
        return expDate;
    }

    /**
     * 公钥索引
     */
    public byte getIndex() {
        return index;
    }

    /**
     * 制卡公钥明文.
     * <p>
     * 如果长度大于128，那么为长度+4
     */
    public byte[] getPubKey() {
        return pubKey;
    }

    /**
     * Get rid
     */
    public byte[] getRid() {
        return rid;
    }

    /**
     * 用于制卡公钥的有效期 (YYYYMMDD)
     */
    public void setExpDate(byte[] data) {
        expDate = data;
    }

    /**
     * 公钥索引
     */
    public void setIndex(byte data) {
        index = data;
    }

    /**
     * 制卡公钥明文.
     * <p>
     * 如果长度大于128，那么为长度+4
     */
    public void setPubKey(byte[] data) {
        pubKey = data;
    }

    /**
     * RID值，RID用户唯一
     */
    public void setRid(byte[] data) {
        rid = data;
    }

    public static final Creator<SMCAPublicKey> CREATOR = new Creator<SMCAPublicKey>() {

        // Calls the setters in write order. The single index byte sits between two arrays, so
        // reading it with createByteArray would misparse everything after it.
        public SMCAPublicKey createFromParcel(Parcel source) {
            SMCAPublicKey result = new SMCAPublicKey();
            result.setRid(source.createByteArray());
            result.setIndex(source.readByte());
            result.setPubKey(source.createByteArray());
            result.setExpDate(source.createByteArray());
            return result;

        }

        public SMCAPublicKey[] newArray(int size) {
            return new SMCAPublicKey[size];
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(rid);
        dest.writeByte(index);
        dest.writeByteArray(pubKey);
        dest.writeByteArray(expDate);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }
}
