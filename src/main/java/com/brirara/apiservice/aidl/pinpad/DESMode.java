package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TDES mode: encrypt or decrypt, and the triple DES operation mode.
 */
public class DESMode implements Parcelable {
    /** Encrypt */
    public static final byte DM_ENC = 0;
    /** Decrypt */
    public static final byte DM_DEC = 1;
    /** Triple-ECB */
    public static final byte DM_OM_TECB = 0;
    /** Triple CBC */
    public static final byte DM_OM_TCBC = 1;
    /** Mode of calculation of encryption.<br>
     * For this item, See {@link #DM_ENC} or {@link #DM_DEC}.*/
    public byte encOrDec;
    /** Mode of calculation of triple DES.<br>
     * For this item, See {@link #DM_OM_TECB} or{@link #DM_OM_TCBC}.*/
    public byte operateMode;

    /**
     * Constructs an instance.
     */
    public DESMode() {
        // The default is encrypt in triple-ECB; both constants are 0, so this equals a zeroed
        // object.
        this((byte) DM_ENC, (byte) DM_OM_TECB);
    }

    /**
     * Constructs an instance with given values.
     */
    public DESMode(byte encOrDec, byte operateMode) {
        // The values are not checked against the DM_ constants; any byte is kept and parcelled.
        this.encOrDec = encOrDec;
        this.operateMode = operateMode;
    }

    public byte getEncOrDec() {
        return encOrDec;
    }

    public byte getOperateMode() {
        return operateMode;
    }

    public void readFromParcel(Parcel source) {
        encOrDec = source.readByte();
        operateMode = source.readByte();
    }

    public void setEncOrDec(byte encOrDec) {
        this.encOrDec = encOrDec;
    }

    public void setOperateMode(byte operateMode) {
        this.operateMode = operateMode;
    }

    @Override
    public String toString() {
        // Prints the raw numbers, e.g. "1, 1" for decrypt in triple CBC.
        return encOrDec + ", " + operateMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two bytes, encOrDec first; both readFromParcel and the Parcel constructor expect this
        // order.
        dest.writeByte(encOrDec);
        dest.writeByte(operateMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DESMode> CREATOR = new Creator<DESMode>() {

        @Override
        public DESMode createFromParcel(Parcel source) {
            return new DESMode(source);
        }

        @Override
        public DESMode[] newArray(int size) {
            return new DESMode[size];
        }
    };

    public DESMode(Parcel source) {
        this.encOrDec = source.readByte();
        this.operateMode = source.readByte();
    }
}
