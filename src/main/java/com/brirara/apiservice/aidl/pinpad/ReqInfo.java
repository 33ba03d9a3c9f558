/*
 * Holds a request made of three byte arrays, r1 and two terminal certificates (the second for
 * encryption), and moves them across Binder as a Parcelable. Each array is written and read as a
 * length-prefixed byte array in the fixed order r1, terminalCrt, terminalCrt_E, and CREATOR
 * rebuilds an instance through the Parcel constructor.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqInfo implements Parcelable {

    public byte[] r1;
    /** 终端证书（公钥）   */
    public byte[] terminalCrt;
    /** 终端加密证书（公钥）   */
    public byte[] terminalCrt_E;

    public ReqInfo() {

    }

    public byte[] getR1() {
        return r1;
    }

    public byte[] getTerminalCrt() {
        return terminalCrt;
    }

    public byte[] getTerminalCrt_E() {
        return terminalCrt_E;
    }

    /**
     * createByteArray returns a new array, or null when the writer wrote a null array, so any of
     * the three fields may come back null.
     */
    public void readFromParcel(Parcel in) {
        r1 = in.createByteArray();
        terminalCrt = in.createByteArray();
        terminalCrt_E = in.createByteArray();
    }

    public void setR1(byte[] r1) {
        this.r1 = r1;
    }

    public void setTerminalCrt(byte[] terminalCrt) {
        this.terminalCrt = terminalCrt;
    }

    public void setTerminalCrt_E(byte[] terminalCrt_E) {
        this.terminalCrt_E = terminalCrt_E;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel; a null field is written as a null marker rather
        // than throwing.
        dest.writeByteArray(r1);
        dest.writeByteArray(terminalCrt);
        dest.writeByteArray(terminalCrt_E);
    }

    public ReqInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ReqInfo> CREATOR = new Creator<ReqInfo>() {
        @Override
        public ReqInfo createFromParcel(Parcel in) {
            return new ReqInfo(in);
        }

        @Override
        public ReqInfo[] newArray(int size) {
            return new ReqInfo[size];
        }
    };
}
