/*
 * Carries the outcome of an authentication step, a state code and a random value, across a Parcel,
 * and decodes the state: 0xa0 counts as full success, and either 0xa1 or 0xa0 counts as success.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an authentication step.
 */
public class AuthOut implements Parcelable {
    /* Random number R*/
    public byte[] r;
    /* Response of authentication*/
    public int authState;

    public AuthOut() {
    }

    public int getAuthState() {
        return authState;
    }

    public byte[] getR() {
        return r;
    }

    public boolean isAllAuthSucc() {
        return authState == 0xa0;
    }

    public boolean isAuthSucc() {
        return (authState == 0xa1 || isAllAuthSucc());
    }

    public void readFromParcel(Parcel source) {
        authState = source.readInt();
        r = source.createByteArray();
    }

    /**
     * Keeps only the low 8 bits, so a status passed as a negative or wider int still matches: -95
     * is 0xffffffa1, which masks to 0xa1 (161), and isAuthSucc then returns true.
     */
    public void setAuthState(int ret) {
        this.authState = ret & 0xff;
    }

    public void setR(byte[] r) {
        this.r = r;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the state and then the array, the same order in which readFromParcel reads them.
        dest.writeInt(authState);
        dest.writeByteArray(r);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthOut> CREATOR = new Creator<AuthOut>() {

        @Override
        public AuthOut createFromParcel(Parcel source) {
            return new AuthOut(source);
        }

        @Override
        public AuthOut[] newArray(int size) {
            return new AuthOut[size];
        }
    };

    public AuthOut(Parcel source) {
        readFromParcel(source);
    }

}
