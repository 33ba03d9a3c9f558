/*
 * Holds one step of a certificate-chain exchange and copies it across a Parcel: a random value,
 * the total and current certificate levels, and the certificate for that level. Both sides use the
 * order r2, totalCertLevel, currentCertLevel, currentCert. The two byte arrays sit at either end
 * of the record, and writeByteArray prefixes each array with its own length, so the reader knows
 * where each one ends.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {
    public byte[] r2;                                 /* Random number R2, Variable length*/
    public int totalCertLevel;                   /* Number of total certificates */
    public int currentCertLevel;                 /* Current certificate level */
    public byte[] currentCert;                        /* Certificate for current level */

    public AuthInfo() {
    }

    /**
     * Stores the given arrays as they are, without copying, so later changes to them by the caller
     * show up here.
     */
    public AuthInfo(byte[] r2, int totalCertLevel, int currentCertLevel, byte[] currentCert) {
        this.r2 = r2;
        this.totalCertLevel = totalCertLevel;
        this.currentCertLevel = currentCertLevel;
        this.currentCert = currentCert;
    }

    public byte[] getCurrentCert() {
        return currentCert;
    }

    public int getCurrentCertLevel() {
        return currentCertLevel;
    }

    public byte[] getR2() {
        return r2;
    }

    public int getTotalCertLevel() {
        return totalCertLevel;
    }

    public void setCurrentCert(byte[] currentCert) {
        this.currentCert = currentCert;
    }

    public void setCurrentCertLevel(int currentCertLevel) {
        this.currentCertLevel = currentCertLevel;
    }

    public void setR2(byte[] r2) {
        this.r2 = r2;
    }

    public void setTotalCertLevel(int totalCertLevel) {
        this.totalCertLevel = totalCertLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(r2);
        dest.writeInt(totalCertLevel);
        dest.writeInt(currentCertLevel);
        dest.writeByteArray(currentCert);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {

        @Override
        public AuthInfo createFromParcel(Parcel source) {
            return new AuthInfo(source);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };

    /**
     * There is no readFromParcel here, so this constructor is the only read path and must mirror
     * writeToParcel; null arrays come back as null.
     */
    public AuthInfo(Parcel source) {
        r2 = source.createByteArray();
        totalCertLevel = source.readInt();
        currentCertLevel = source.readInt();
        currentCert = source.createByteArray();
    }

}
