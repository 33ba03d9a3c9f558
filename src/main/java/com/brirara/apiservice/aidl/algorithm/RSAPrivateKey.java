package com.brirara.apiservice.aidl.algorithm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries an RSA private key across a Parcel. The prime and prime exponent arrays each hold
 * several byte arrays.
 */
public class RSAPrivateKey implements Parcelable {
    public int bits;
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] exponent;
    public byte[] coefficient;
    public byte[][] primeExponent;
    public byte[][] prime;

    public RSAPrivateKey() {
    }

    public RSAPrivateKey(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBits() {
        return this.bits;
    }

    public byte[] getCoefficient() {
        return this.coefficient;
    }

    public byte[] getExponent() {
        return this.exponent;
    }

    public byte[] getModulus() {
        return this.modulus;
    }

    public byte[][] getPrime() {
        return this.prime;
    }

    public byte[][] getPrimeExponent() {
        return this.primeExponent;
    }

    public byte[] getPublicExponent() {
        return this.publicExponent;
    }

    /**
     * Builds a public key from bits, modulus and public exponent. Each array is copied into a new
     * one, cut to at most 256 bytes, so the returned key never shares this key's arrays. Both
     * arrays must be non-null here.
     */
    public RSAPublicKey obtainPublicKey() {
        RSAPublicKey key = new RSAPublicKey();
        key.setBits(this.bits);
        byte[] bArr = new byte[Math.min(this.modulus.length, 256)];
        System.arraycopy(this.modulus, 0, bArr, 0, bArr.length);
        key.setModulus(bArr);
        byte[] bArr3 = new byte[Math.min(this.publicExponent.length, 256)];
        System.arraycopy(this.publicExponent, 0, bArr3, 0, bArr3.length);
        key.setExponent(bArr3);
        return key;
    }

    /**
     * Must read fields in the same order writeToParcel writes them. Each nested array comes as a
     * count and then that many byte arrays.
     */
    public void readFromParcel(Parcel parcel) {
        this.bits = parcel.readInt();
        this.modulus = parcel.createByteArray();
        this.publicExponent = parcel.createByteArray();
        this.exponent = parcel.createByteArray();
        this.coefficient = parcel.createByteArray();
        int length = parcel.readInt();
        this.primeExponent = new byte[length][];
        for (int i = 0; i < length; i++) {
            this.primeExponent[i] = parcel.createByteArray();
        }
        int length2 = parcel.readInt();
        this.prime = new byte[length2][];
        for (int i2 = 0; i2 < length2; i2++) {
            this.prime[i2] = parcel.createByteArray();
        }
    }

    public void setBits(int i) {
        this.bits = i;
    }

    public void setCoefficient(byte[] bArr) {
        this.coefficient = bArr;
    }

    public void setExponent(byte[] bArr) {
        this.exponent = bArr;
    }

    public void setModulus(byte[] bArr) {
        this.modulus = bArr;
    }

    public void setPrime(byte[][] bArr) {
        this.prime = bArr;
    }

    public void setPrimeExponent(byte[][] bArr) {
        this.primeExponent = bArr;
    }

    public void setPublicExponent(byte[] bArr) {
        this.publicExponent = bArr;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.bits);
        parcel.writeByteArray(this.modulus);
        parcel.writeByteArray(this.publicExponent);
        parcel.writeByteArray(this.exponent);
        parcel.writeByteArray(this.coefficient);
        // The count is written before the elements so the reader can size the outer array.
        byte[][] bArr = this.primeExponent;
        if (bArr != null) {
            int length = bArr.length;
            parcel.writeInt(length);
            for (int i = 0; i < length; i++) {
                parcel.writeByteArray(this.primeExponent[i]);
            }
        } else {
            parcel.writeInt(0);
        }
        byte[][] bArr2 = this.prime;
        if (bArr2 != null) {
            int length2 = bArr2.length;
            parcel.writeInt(length2);
            for (int i2 = 0; i2 < length2; i2++) {
                parcel.writeByteArray(this.prime[i2]);
            }
        } else {
            parcel.writeInt(0);
        }
    }

    public static final Parcelable.Creator<RSAPrivateKey> CREATOR = new Parcelable.Creator<RSAPrivateKey>() {

        @Override // android.os.Parcelable.Creator
        public RSAPrivateKey createFromParcel(Parcel parcel) {
            return new RSAPrivateKey(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public RSAPrivateKey[] newArray(int size) {
            return new RSAPrivateKey[size];
        }
    };
}
