/*
 * Holds the result of a card command, an int length and the two status bytes, and moves it across
 * a Parcel as int, SW1, SW2 in that order in both directions.
 */
package com.brirara.apiservice.aidl.icreader;

import android.os.Parcel;
import android.os.Parcelable;

public class APDUResp implements Parcelable {

    public int lenOut; /* Length out*/
    public byte SW1; /* Status Word1 */
    public byte SW2; /* Status Word2 */

    public APDUResp() {

    }

    public void readFromParcel(Parcel source) {
        lenOut = source.readInt();
        SW1 = source.readByte();
        SW2 = source.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lenOut);
        dest.writeByte(SW1);
        dest.writeByte(SW2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<APDUResp> CREATOR = new Creator<APDUResp>() {

        @Override
        public APDUResp createFromParcel(Parcel source) {
            return new APDUResp(source);
        }

        @Override
        public APDUResp[] newArray(int size) {
            return new APDUResp[size];
        }
    };

    /**
     * Reads the same three values as readFromParcel, in the same order; the int comes first, so
     * writing SW1 before it would misalign both status bytes.
     */
    public APDUResp(Parcel source) {
        lenOut = source.readInt();
        SW1 = source.readByte();
        SW2 = source.readByte();
    }

}
