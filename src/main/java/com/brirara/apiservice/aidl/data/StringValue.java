/*
 * Wraps one String so it can be passed by reference and through Android Parcels, using the
 * parcel's string encoding, which can also carry null.
 */
package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class StringValue implements Parcelable {
    public String data;

    public StringValue() {
    }

    public StringValue(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        String data = this.data;
        // Values are compared only when this data is non-null and obj is a StringValue. If this
        // data is null, two distinct objects are never equal, even when both hold null, because
        // Object.equals compares identity.
        return data != null && obj != null && (obj instanceof StringValue) ? data.equals(((StringValue) obj).getData()) : super.equals(obj);
    }

    public String getData() {
        return this.data;
    }

    public void readFromParcel(Parcel parcel) {
        this.data = parcel.readString();
    }

    public void setData(String data) {
        this.data = data;
    }

    public String toString() {
        // Returns null when no data has been set.
        return this.data;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.data);
    }

    public StringValue(String data) {
        setData(data);
    }

    public static final Parcelable.Creator<StringValue> CREATOR = new Parcelable.Creator<StringValue>() {

        @Override
        public StringValue createFromParcel(Parcel in) {
            return new StringValue(in);
        }

        @Override
        public StringValue[] newArray(int size) {
            return new StringValue[size];
        }
    };
}
