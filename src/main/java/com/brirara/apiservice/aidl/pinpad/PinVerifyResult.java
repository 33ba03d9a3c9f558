/*
 * Carries a PIN-verification result of three bytes, a return code and two status-word bytes,
 * across a Binder call as a Parcelable. writeToParcel and readFromParcel move the same three bytes
 * in the same order, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：存放校验PIN的返回码
 */
public class PinVerifyResult implements Parcelable {

    /** 返回码   */
    public byte APDURet;

    /** CAPI的状态字，SWX1与SWX2合起来表示状态字=*pSWX1‖*pSWX2   */
    public byte SW1;
    public byte SW2;

    public PinVerifyResult() {

    }

    public byte getAPDURet() {
        return APDURet;
    }

    public byte getSW1() {
        return SW1;
    }

    public byte getSW2() {
        return SW2;
    }

    /**
     * Reads APDURet, SW1 and SW2 in exactly the order writeToParcel writes them; reordering either
     * side would shift each byte into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        APDURet = in.readByte();
        SW1 = in.readByte();
        SW2 = in.readByte();
    }

    public void setAPDURet(byte APDURet) {
        this.APDURet = APDURet;
    }

    public void setSW1(byte SW1) {
        this.SW1 = SW1;
    }

    public void setSW2(byte SW2) {
        this.SW2 = SW2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(APDURet);
        dest.writeByte(SW1);
        dest.writeByte(SW2);
    }

    public PinVerifyResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The Binder framework uses this field to rebuild instances, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<PinVerifyResult> CREATOR = new Creator<PinVerifyResult>() {
        @Override
        public PinVerifyResult createFromParcel(Parcel in) {
            return new PinVerifyResult(in);
        }

        @Override
        public PinVerifyResult[] newArray(int size) {
            return new PinVerifyResult[size];
        }
    };
}
