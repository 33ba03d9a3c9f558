package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @aidl class
 * CA public key.
 *
 */
public class CAPublicKey implements Parcelable {

    /** Registered application provider identifier */
    public byte[] rid;

    /** Certification authority public key index */
    public byte index;

    /** CA public key modulus */
    public byte[] mod;

    /** Exponent */
    public byte[] exp;

    /** public key expire date */
    public byte[] expDate;

    /**
     * Certification authority public key check sum algorithm indicator. The default value is 0.
     */
    public byte hashFlag;

    /** CA public key check sum */
    public byte[] hash;

    /**
     * @return the {@link #exp}
     */
    public byte[] getExp() {
        return exp;
    }

    /**
     * @return the {@link #expDate}
     */
    public byte[] getExpDate() {
        return expDate;
    }

    /**
     * @return the {@link #hash}
     */
    public byte[] getHash() {
        return hash;
    }

    /**
     * @return the {@link #hashFlag}
     */
    public byte getHashFlag() {
        return hashFlag;
    }

    /**
     * @return the {@link #index}
     */
    public byte getIndex() {
        return index;
    }

    /**
     * @return the {@link #mod}
     */
    public byte[] getMod() {
        return mod;
    }

    /**
     * @return the {@link #rid}
     */
    public byte[] getRid() {
        return rid;
    }

    /**
     * @param exp
     *            the {@link #exp} to set
     */
    public void setExp(byte[] exp) {
        // Stores the caller's array reference, so later changes to that array show through this
        // object.
        this.exp = exp;
    }

    /**
     * @param expDate
     *            the {@link #expDate} to set
     */
    public void setExpDate(byte[] expDate) {
        this.expDate = expDate;
    }

    /**
     * @param hash
     *            the {@link #hash} to set
     */
    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    /**
     * @param hashFlag
     *            the {@link #hashFlag} to set
     */
    public void setHashFlag(byte hashFlag) {
        this.hashFlag = hashFlag;
    }

    /**
     * @param index
     *            the {@link #index} to set
     */
    public void setIndex(byte index) {
        this.index = index;
    }

    /**
     * @param mod
     *            the {@link #mod} to set
     */
    public void setMod(byte[] mod) {
        this.mod = mod;
    }

    /**
     * @param rid
     *            the {@link #rid} to set
     */
    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pl, int flags) {
        // Order and types here define the wire format, and createFromParcel must read the same
        // sequence with matching byte and array calls.
        pl.writeByteArray(rid);
        pl.writeByte(index);
        pl.writeByteArray(mod);
        pl.writeByteArray(exp);
        pl.writeByteArray(expDate);
        pl.writeByte(hashFlag);
        pl.writeByteArray(hash);
    }

    public static final Parcelable.Creator<CAPublicKey> CREATOR = new Parcelable.Creator<CAPublicKey>() {

        @Override
        public CAPublicKey createFromParcel(Parcel source) {
            CAPublicKey key = new CAPublicKey();
            // createByteArray returns null when a null array was written, so any array field can
            // be null after unparceling.
            key.setRid(source.createByteArray());
            // index and hashFlag are single bytes, so values above 127 arrive as negative Java
            // bytes and need masking with 0xFF for unsigned use.
            key.setIndex(source.readByte());
            key.setMod(source.createByteArray());
            key.setExp(source.createByteArray());
            key.setExpDate(source.createByteArray());
            key.setHashFlag(source.readByte());
            key.setHash(source.createByteArray());
            return key;
        }

        @Override
        public CAPublicKey[] newArray(int size) {
            return new CAPublicKey[size];
        }

    };
}
