/*
 * Holds the request for an offline PIN check against an IC card: the PIN format, a token naming
 * the card, the verify command format and a random value. The values cross a Parcel in the order
 * fmtOfPin, icCardToken, verifyCmdFmt, random. This mixes single bytes with an int and a
 * length-prefixed array, so the Parcel constructor has to read the same types in the same
 * sequence.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflinePinVerify implements Parcelable {
    public static final byte VCF_DEFAULT = 0;            /* Verify Command Format default */
    /**
     * Format values for fmtOfPin; VCF_DEFAULT and FOPTBV_PLAIN_TEXT are both 0, so a zeroed field
     * means the default command format or a plain-text PIN, depending on which field holds it.
     */
    public static final byte FOPTBV_PLAIN_TEXT = 0;      /* Format of the PIN to be verified, Plain text PIN*/
    public static final byte FOPTBV_ENCRYPTED_BY_PUBLIC_KEY = 1; /* PIN encrypted with public key */

    public byte fmtOfPin; /* Format of the PIN to be verified */
    public int icCardToken; /* Token to mark target IC card */
    public byte verifyCmdFmt; /* Verify Command Format */
    public byte[] random; /* Random number ,Variable length*/

    public byte getFmtOfPin() {
        return fmtOfPin;
    }

    public int getIcCardToken() {
        return icCardToken;
    }

    public byte[] getRandom() {
        return random;
    }

    public byte getVerifyCmdFmt() {
        return verifyCmdFmt;
    }

    public void setFmtOfPin(byte fmtOfPin) {
        this.fmtOfPin = fmtOfPin;
    }

    public void setIcCardToken(int icCardToken) {
        this.icCardToken = icCardToken;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public void setVerifyCmdFmt(byte verifyCmdFmt) {
        this.verifyCmdFmt = verifyCmdFmt;
    }

    /**
     * There is no no-argument constructor, so every instance built in code must supply all four
     * values; random is stored without copying.
     */
    public OfflinePinVerify(byte fmtOfPin, int icCardToken, byte verifyCmdFmt, byte[] random) {
        this.fmtOfPin = fmtOfPin;
        this.icCardToken = icCardToken;
        this.verifyCmdFmt = verifyCmdFmt;
        this.random = random;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(fmtOfPin);
        dest.writeInt(icCardToken);
        dest.writeByte(verifyCmdFmt);
        dest.writeByteArray(random);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfflinePinVerify> CREATOR = new Creator<OfflinePinVerify>() {

        @Override
        public OfflinePinVerify createFromParcel(Parcel source) {
            return new OfflinePinVerify(source);
        }

        @Override
        public OfflinePinVerify[] newArray(int size) {
            return new OfflinePinVerify[size];
        }
    };

    public OfflinePinVerify(Parcel source) {
        fmtOfPin = source.readByte();
        icCardToken = source.readInt();
        verifyCmdFmt = source.readByte();
        random = source.createByteArray();
    }

}
