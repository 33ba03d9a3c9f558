/*
 * Packs the result of an APDU exchange, meaning a return code, the response data bytes and the two
 * status bytes sw1 and sw2, into an Android Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them (int, byte array, byte, byte). A change to one side
 * must be mirrored in the other, or every later field is misread.
 */
package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ApduResponse implements Parcelable {
    public static final Creator<ApduResponse> CREATOR = new Creator<ApduResponse>() {

        @Override // android.os.Parcelable.Creator
        public ApduResponse createFromParcel(Parcel in) {
            return new ApduResponse(in);
        }

        @Override // android.os.Parcelable.Creator
        public ApduResponse[] newArray(int size) {
            return new ApduResponse[size];
        }
    };
    public int apduRet;
    public byte[] data;
    public byte sw1;
    public byte sw2;

    public ApduResponse() {
    }

    public ApduResponse(Parcel in) {
        this.apduRet = in.readInt();
        this.data = in.createByteArray();
        this.sw1 = in.readByte();
        this.sw2 = in.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAPDURet() {
        return this.apduRet;
    }

    public byte[] getData() {
        return this.data;
    }

    public byte getSW1() {
        return this.sw1;
    }

    public byte getSW2() {
        return this.sw2;
    }

    public void setAPDURet(int apduRet) {
        this.apduRet = apduRet;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSW1(byte sw1) {
        this.sw1 = sw1;
    }

    public void setSW2(byte sw2) {
        this.sw2 = sw2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.apduRet);
        // A null data array can be written here, and createByteArray on the reading side then
        // returns null.
        dest.writeByteArray(this.data);
        dest.writeByte(this.sw1);
        dest.writeByte(this.sw2);
    }
}
