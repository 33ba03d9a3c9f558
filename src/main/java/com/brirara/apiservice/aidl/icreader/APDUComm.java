/*
 * Carries the header bytes of a smart-card command between processes as a Parcelable. Its seven
 * single bytes are written and read in one fixed order by writeToParcel, readFromParcel and the
 * Parcel constructor, and CREATOR builds instances on the receiving side.
 */
package com.brirara.apiservice.aidl.icreader;

import android.os.Parcel;
import android.os.Parcelable;

public class APDUComm implements Parcelable {

    public byte CLA; /* Instruction Class */
    public byte INS; /* Instruction Code */
    public byte P1; /* Instruction Parameter 1 */
    public byte P2; /* Instruction Parameter 2 */
    /**
     * Java bytes are signed, so a length of 0x80 or more reads back negative (0x80 becomes -128);
     * mask with 0xff to get the range 0 to 255.
     */
    public byte Lc; /* Length of the Command Data */
    public byte Le; /* Length of the Response Data */
    public byte LeFlag; /* Mean: No Le */

    public APDUComm() {

    }

    /**
     * Refills an existing instance in place; its read order must match writeToParcel exactly, or
     * every later field shifts.
     */
    public void readFromParcel(Parcel source) {
        CLA = source.readByte();
        INS = source.readByte();
        P1 = source.readByte();
        P2 = source.readByte();
        Lc = source.readByte();
        Le = source.readByte();
        LeFlag = source.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(CLA);
        dest.writeByte(INS);
        dest.writeByte(P1);
        dest.writeByte(P2);
        dest.writeByte(Lc);
        dest.writeByte(Le);
        dest.writeByte(LeFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<APDUComm> CREATOR = new Creator<APDUComm>() {

        @Override
        public APDUComm createFromParcel(Parcel source) {
            return new APDUComm(source);
        }

        @Override
        public APDUComm[] newArray(int size) {
            return new APDUComm[size];
        }
    };

    public APDUComm(Parcel source) {
        CLA = source.readByte();
        INS = source.readByte();
        P1 = source.readByte();
        P2 = source.readByte();
        Lc = source.readByte();
        Le = source.readByte();
        LeFlag = source.readByte();
    }

}
