/*
 * Wraps one long so it can be passed by reference and through Android Parcels as a single long
 * value. The no-argument constructor leaves it at 0, and toString gives its decimal text.
 */
package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LongValue implements Parcelable {
    public long data;

    public LongValue() {
    }

    public LongValue(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        // Equal when another LongValue holds the same long. Null or another type goes to
        // Object.equals, which compares identity and so yields false here.
        return (obj == null || !(obj instanceof LongValue)) ? super.equals(obj) : this.data == ((LongValue) obj).getData();
    }

    public long getData() {
        return this.data;
    }

    public void readFromParcel(Parcel parcel) {
        this.data = parcel.readLong();
    }

    public void setData(long data) {
        this.data = data;
    }

    public String toString() {
        return this.data + "";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.data);
    }

    public LongValue(long data) {
        setData(data);
    }

    public static final Parcelable.Creator<LongValue> CREATOR = new Parcelable.Creator<LongValue>() {

        @Override
        public LongValue createFromParcel(Parcel in) {
            return new LongValue(in);
        }

        @Override
        public LongValue[] newArray(int size) {
            return new LongValue[size];
        }
    };
}
