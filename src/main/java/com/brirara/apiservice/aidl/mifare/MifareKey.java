/*
 * Carries a card key across a Parcel together with its version, crypt mode and chaining mode. The
 * key bytes travel first, then chaining mode, crypt mode and key version as ints. Both
 * writeToParcel and the Parcel constructor use that order, which differs from the order in which
 * the fields are declared. The CRYPT_MODE_ and CHAINING_ constants are the values meant for
 * cryptMode and chainingMode, though the setters store any int as given.
 */
package com.brirara.apiservice.aidl.mifare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mifare key information.
 */
public class MifareKey implements Parcelable {

    /**
     * use key to calculate authentication
     */
    public static final int CRYPT_MODE_DESFIRE_DES     = 0x00;
    public static final int CRYPT_MODE_DESFIRE_3DES    = 0x01;
    public static final int CRYPT_MODE_DESFIRE_3K3DES  = 0x02;
    public static final int CRYPT_MODE_DESFIRE_AES     = 0x03;

    /**
     * DesFire CBC mode is like CBC but on block-level instead of data-level encryption.
     * Each block is encrypted individually, and each block's IV is set to the last block's cipher.
     */
    public static final int CHAINING_CBC_MODE = 0x00;
    public static final int CHAINING_DESFIRE_CBCMODE = 0x01;

    /**
     * Defaults to 0, which equals CHAINING_CBC_MODE; likewise, cryptMode defaults to
     * CRYPT_MODE_DESFIRE_DES.
     */
    public int chainingMode;
    public byte[] key;
    public int cryptMode;
    public int keyVersion;

    public MifareKey() {
    }

    public int getChainingMode() {
        return chainingMode;
    }

    public int getCryptMode() {
        return cryptMode;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller reach this
     * object.
     */
    public byte[] getKey() {
        return key;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public void setChainingMode(int chainingMode) {
        this.chainingMode = chainingMode;
    }

    public void setCryptMode(int cryptMode) {
        this.cryptMode = cryptMode;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(key);
        dest.writeInt(chainingMode);
        dest.writeInt(cryptMode);
        dest.writeInt(keyVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MifareKey> CREATOR = new Creator<MifareKey>() {

        @Override
        public MifareKey createFromParcel(Parcel source) {
            return new MifareKey(source);
        }

        @Override
        public MifareKey[] newArray(int size) {
            return new MifareKey[size];
        }
    };

    public MifareKey(Parcel source) {
        // Must be read first because writeToParcel writes the key array before the ints; a null
        // key comes back as null.
        key = source.createByteArray();
        chainingMode = source.readInt();
        cryptMode = source.readInt();
        keyVersion = source.readInt();
    }

}
