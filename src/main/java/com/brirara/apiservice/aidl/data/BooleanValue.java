/*
 * Wraps a single boolean so it can be passed by reference and through Android Parcels, where it is
 * stored as the int 1 or 0. equals compares the wrapped flag with another BooleanValue, and
 * toString gives "true" or "false".
 */
package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BooleanValue implements Parcelable {
    public boolean value;

    public BooleanValue() {
    }

    public BooleanValue(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        // Any object that is not a BooleanValue, including null, compares unequal.
        return (obj instanceof BooleanValue) && this.value == ((BooleanValue) obj).isTrue();
    }

    public boolean isTrue() {
        return this.value;
    }

    public void readFromParcel(Parcel parcel) {
        // Only the int 1 reads back as true; 0 or any other value becomes false.
        this.value = parcel.readInt() == 1;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public String toString() {
        return this.value ? "true" : "false";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.value ? 1 : 0);
    }

    public static final Parcelable.Creator<BooleanValue> CREATOR = new Parcelable.Creator<BooleanValue>() {

        @Override // android.os.Parcelable.Creator
        public BooleanValue createFromParcel(Parcel in) {
            return new BooleanValue(in);
        }

        @Override // android.os.Parcelable.Creator
        public BooleanValue[] newArray(int size) {
            return new BooleanValue[size];
        }
    };
}
