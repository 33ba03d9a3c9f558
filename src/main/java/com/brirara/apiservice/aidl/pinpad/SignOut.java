/*
 * Carries a signature result, a one-byte CID state kept in an int plus the signature bytes, across
 * Binder as a Parcelable, with isValidCID testing the state against 0xA0.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：签名信息
 */
public class SignOut implements Parcelable {

    /** CID状态，一个字节   */
    public int CIDState;
    /** 签名值   */
    public byte[] signature;

    public SignOut() {

    }

    public int getCIDState() {
        return CIDState;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Compares the whole int, so only 160 passes; the setter's mask turns a sign-extended byte
     * such as -96 into 160, but a value put into the public field directly or read from a parcel
     * is not masked.
     */
    public boolean isValidCID() {
        return CIDState == 0xA0;
    }

    public void readFromParcel(Parcel in) {
        CIDState = in.readInt();
        signature = in.createByteArray();
    }

    public void setCIDState(int CIDState) {
        this.CIDState = 0xFF&CIDState;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CIDState);
        dest.writeByteArray(signature);
    }

    public SignOut(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SignOut> CREATOR = new Creator<SignOut>() {
        @Override
        public SignOut createFromParcel(Parcel in) {
            return new SignOut(in);
        }

        @Override
        public SignOut[] newArray(int size) {
            return new SignOut[size];
        }
    };
}
