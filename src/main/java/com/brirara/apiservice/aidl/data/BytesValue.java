/*
 * Wraps a byte array for transport through Android Parcels and can render it as an uppercase hex
 * string. The array is stored and returned by reference.
 */
package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BytesValue implements Parcelable {
    public byte[] data;

    public BytesValue() {
    }

    public BytesValue(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getData() {
        return this.data;
    }

    public void readFromParcel(Parcel parcel) {
        this.data = parcel.createByteArray();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String toHexString() {
        // A null array yields an empty string rather than an exception.
        if (this.data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : this.data) {
            // Masking with 255 turns a signed byte into 0..255 so that negative bytes do not
            // produce sign-extended hex. A one-digit result is padded: 0x0A gives "a", padded to
            // "0a", and -1 gives "ff". Locale.US then uppercases these to "0A" and "FF".
            String hexByte = Integer.toHexString(b & 255);
            if (hexByte.length() == 1) {
                sb.append('0');
            }
            sb.append(hexByte);
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(this.data);
    }

    public static final Parcelable.Creator<BytesValue> CREATOR = new Parcelable.Creator<BytesValue>() {

        @Override // android.os.Parcelable.Creator
        public BytesValue createFromParcel(Parcel in) {
            return new BytesValue(in);
        }

        @Override // android.os.Parcelable.Creator
        public BytesValue[] newArray(int size) {
            return new BytesValue[size];
        }
    };
}
