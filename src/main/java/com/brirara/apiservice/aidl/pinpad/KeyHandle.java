/*
 * Points at one stored key by key system and key ID, with an optional DUKPT group held as a nested
 * KAPId. The nested record is written first through writeParcelable and read back first through
 * readParcelable, followed by the two ints.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Specify key system and key ID.
 */
public class KeyHandle implements Parcelable {
    /** Group ID of the DUKPT key */
    public KAPId kapId;
    /** Indicate a storage area to save the entered key, See {@link #setKeySystem(int)} */
    public int keySystem;
    /** Indicate the key ID to save the entered key, See {@link #setKeyId(int)} */
    public int keyId;

    /**
     * Both short constructors create an empty KAPId, so kapId is non-null unless the
     * three-argument constructor or setKapId passes null.
     */
    public KeyHandle() {
        this.kapId = new KAPId();
        this.keySystem = 0;
        this.keyId = 0;
    }

    public KeyHandle(int keySystem, int keyId) {
        this.kapId = new KAPId();
        this.keySystem = keySystem;
        this.keyId = keyId;
    }

    public KeyHandle(KAPId kapId, int keySystem, int keyId) {
        this.kapId = kapId;
        this.keySystem = keySystem;
        this.keyId = keyId;
    }

    public KAPId getKapId() {
        return kapId;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getKeySystem() {
        return keySystem;
    }

    public void setKapId(KAPId kapId) {
        this.kapId = kapId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKeySystem(int keySystem) {
        this.keySystem = keySystem;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the contents, which is why the read side
        // passes KAPId's class loader; a null kapId is written as null and read back as null.
        dest.writeParcelable(kapId, flags);
        dest.writeInt(keySystem);
        dest.writeInt(keyId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyHandle> CREATOR = new Creator<KeyHandle>() {

        @Override
        public KeyHandle createFromParcel(Parcel source) {
            return new KeyHandle(source);
        }

        @Override
        public KeyHandle[] newArray(int size) {
            return new KeyHandle[size];
        }
    };

    public KeyHandle(Parcel source) {
        kapId = source.readParcelable(KAPId.class.getClassLoader());
        keySystem = source.readInt();
        keyId = source.readInt();
    }

}
