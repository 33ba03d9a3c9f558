/*
 * Wraps one int so it can be passed by reference and through Android Parcels, where it travels as
 * a single int. toString gives its decimal text.
 */
package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IntValue implements Parcelable {
    public int data;

    public IntValue() {
    }

    public IntValue(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        // Two IntValue objects are equal when their ints match. Null or any other type falls back
        // to Object.equals, which compares identity and is therefore false in those cases.
        return (obj == null || !(obj instanceof IntValue)) ? super.equals(obj) : this.data == ((IntValue) obj).getData();
    }

    public int getData() {
        return this.data;
    }

    public void readFromParcel(Parcel parcel) {
        this.data = parcel.readInt();
    }

    public void setData(int data) {
        this.data = data;
    }

    public String toString() {
        return this.data + "";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.data);
    }

    public IntValue(int data) {
        setData(data);
    }

    public static final Parcelable.Creator<IntValue> CREATOR = new Parcelable.Creator<IntValue>() {

        @Override
        public IntValue createFromParcel(Parcel in) {
            return new IntValue(in);
        }

        @Override
        public IntValue[] newArray(int size) {
            return new IntValue[size];
        }
    };
}
