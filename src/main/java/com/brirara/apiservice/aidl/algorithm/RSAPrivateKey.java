/*
 * Holds the parts of an RSA private key as raw byte arrays so the key can cross process boundaries
 * in an Android Parcel, and can derive a matching public key object. writeToParcel and
 * readFromParcel must use the same field order: bits, modulus, public exponent, private exponent
 * and coefficient, then the two arrays of byte arrays, each preceded by its element count. CREATOR
 * is the entry point the platform uses to rebuild instances, and it goes through the Parcel
 * constructor into readFromParcel. All fields are public, and the getters and setters hand out and
 * keep the same array references.
 */
package com.brirara.apiservice.aidl.algorithm;

import android.os.Parcel;
import android.os.Parcelable;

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
     * Builds a public key from bits, modulus and publicExponent. It copies at most the first 256
     * bytes of each array into fresh arrays, so the new key shares no storage with this one; for
     * example, a 300-byte modulus yields a 256-byte copy holding bytes 0 to 255. Both arrays must
     * be non-null, or reading their length throws a NullPointerException.
     */
    public RSAPublicKey obtainPublicKey() {
        RSAPublicKey key = new RSAPublicKey();
        key.setBits(this.bits);
        byte[] modulusCopy = new byte[Math.min(this.modulus.length, 256)];
        System.arraycopy(this.modulus, 0, modulusCopy, 0, modulusCopy.length);
        key.setModulus(modulusCopy);
        byte[] exponentCopy = new byte[Math.min(this.publicExponent.length, 256)];
        System.arraycopy(this.publicExponent, 0, exponentCopy, 0, exponentCopy.length);
        key.setExponent(exponentCopy);
        return key;
    }

    public void readFromParcel(Parcel parcel) {
        this.bits = parcel.readInt();
        this.modulus = parcel.createByteArray();
        this.publicExponent = parcel.createByteArray();
        this.exponent = parcel.createByteArray();
        this.coefficient = parcel.createByteArray();
        // The count read ahead of the inner arrays sizes the outer array. A zero count, which
        // writeToParcel also writes for a null field, gives an empty array rather than null.
        int primeExponentCount = parcel.readInt();
        this.primeExponent = new byte[primeExponentCount][];
        for (int i = 0; i < primeExponentCount; i++) {
            this.primeExponent[i] = parcel.createByteArray();
        }
        int primeCount = parcel.readInt();
        this.prime = new byte[primeCount][];
        for (int i = 0; i < primeCount; i++) {
            this.prime[i] = parcel.createByteArray();
        }
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setCoefficient(byte[] coefficient) {
        this.coefficient = coefficient;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public void setPrime(byte[][] prime) {
        this.prime = prime;
    }

    public void setPrimeExponent(byte[][] primeExponent) {
        this.primeExponent = primeExponent;
    }

    public void setPublicExponent(byte[] publicExponent) {
        this.publicExponent = publicExponent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.bits);
        parcel.writeByteArray(this.modulus);
        parcel.writeByteArray(this.publicExponent);
        parcel.writeByteArray(this.exponent);
        parcel.writeByteArray(this.coefficient);
        // A null outer array is written as count 0 so the reader still finds an int here. The
        // inner arrays follow the count one by one.
        byte[][] primeExponents = this.primeExponent;
        if (primeExponents != null) {
            int primeExponentCount = primeExponents.length;
            parcel.writeInt(primeExponentCount);
            for (int i = 0; i < primeExponentCount; i++) {
                parcel.writeByteArray(this.primeExponent[i]);
            }
        } else {
            parcel.writeInt(0);
        }
        byte[][] primes = this.prime;
        if (primes != null) {
            int primeCount = primes.length;
            parcel.writeInt(primeCount);
            for (int i = 0; i < primeCount; i++) {
                parcel.writeByteArray(this.prime[i]);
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
