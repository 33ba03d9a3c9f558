/*
 * Carries an RSA public key as a bit size plus raw modulus and exponent byte arrays and moves it
 * across Android Parcels. readFromParcel must read bits, modulus and exponent in the same order
 * that writeToParcel writes them. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.brirara.apiservice.aidl.algorithm;

import android.os.Parcel;
import android.os.Parcelable;

public class RSAPublicKey implements Parcelable {
    public int bits;
    public byte[] modulus;
    public byte[] exponent;

    public RSAPublicKey() {
    }

    public RSAPublicKey(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared final, so a subclass cannot override the method that the Parcel constructor calls.
     * The arrays come back as new arrays created from the parcel.
     */
    public final void readFromParcel(Parcel in) {
        this.bits = in.readInt();
        this.modulus = in.createByteArray();
        this.exponent = in.createByteArray();
    }

    public int getBits() {
        return this.bits;
    }

    public byte[] getExponent() {
        return this.exponent;
    }

    public byte[] getModulus() {
        return this.modulus;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bits);
        dest.writeByteArray(this.modulus);
        dest.writeByteArray(this.exponent);
    }

    public static final Parcelable.Creator<RSAPublicKey> CREATOR = new Parcelable.Creator<RSAPublicKey>() {

        @Override // android.os.Parcelable.Creator
        public RSAPublicKey createFromParcel(Parcel in) {
            return new RSAPublicKey(in);
        }

        @Override // android.os.Parcelable.Creator
        public RSAPublicKey[] newArray(int size) {
            return new RSAPublicKey[size];
        }
    };
}
