/*
 * Describes how a stored key may be used: its usage byte, algorithm letter, mode-of-use letter,
 * version and exportability. The two char fields cross the Parcel as one-character strings and
 * come back through charAt(0), while the three bytes are written directly. Both sides use the
 * order keyUsage, keyAlgorithm, modeOfUse, versionNumber, exportability.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key configuration
 */
public class KeyCfg implements Parcelable {
    /** Key type, see {@link #getKeyUsage()} */
    public byte keyUsage;
    /** Encryption algorithm mode, see {@link #getKeyAlgorithm()}. Defaults to 'T' */
    public char keyAlgorithm;
    /** Allowable operation of the keys, see {@link #getModeOfUse()} */
    public char modeOfUse;
    /** Version number */
    public byte versionNumber;
    /** Exportability if the entered key can be export, see {@link #getExportability()}  */
    public byte exportability;

    /**
     * Fills in only usage and mode of use, and sets the rest to defaults: algorithm 'T', version
     * 0, and exportability 'N', which as a byte is 78.
     */
    public KeyCfg(byte keyUsage, char modeOfUse) {
        this.keyUsage = keyUsage;
        this.modeOfUse = modeOfUse;
        this.keyAlgorithm = 'T';
        this.versionNumber = 0;
        this.exportability = 'N';
    }

    public KeyCfg(byte keyUsage, char keyAlgorithm, char modeOfUse, byte versionNumber, byte exportability) {
        this.keyUsage = keyUsage;
        this.keyAlgorithm = keyAlgorithm;
        this.modeOfUse = modeOfUse;
        this.versionNumber = versionNumber;
        this.exportability = exportability;
    }

    public KeyCfg() {

    }

    public byte getExportability() {
        return exportability;
    }

    public char getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public byte getKeyUsage() {
        return keyUsage;
    }

    public char getModeOfUse() {
        return modeOfUse;
    }

    public byte getVersionNumber() {
        return versionNumber;
    }

    public void setExportability(byte exportability) {
        this.exportability = exportability;
    }

    public void setKeyAlgorithm(char keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public void setKeyUsage(byte keyUsage) {
        this.keyUsage = keyUsage;
    }

    public void setModeOfUse(char modeOfUse) {
        this.modeOfUse = modeOfUse;
    }

    public void setVersionNumber(byte versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(keyUsage);
        // Parcel has no writeChar, so each char is sent as a one-character String, which the
        // Parcel constructor cuts back to a char with charAt(0).
        dest.writeString(String.valueOf(keyAlgorithm));
        dest.writeString(String.valueOf(modeOfUse));
        dest.writeByte(versionNumber);
        dest.writeByte(exportability);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyCfg> CREATOR = new Creator<KeyCfg>() {

        @Override
        public KeyCfg createFromParcel(Parcel source) {
            return new KeyCfg(source);
        }

        @Override
        public KeyCfg[] newArray(int size) {
            return new KeyCfg[size];
        }
    };

    public KeyCfg(Parcel source) {
        keyUsage = source.readByte();
        keyAlgorithm = source.readString().charAt(0);
        modeOfUse = source.readString().charAt(0);
        versionNumber = source.readByte();
        exportability = source.readByte();
    }

}
