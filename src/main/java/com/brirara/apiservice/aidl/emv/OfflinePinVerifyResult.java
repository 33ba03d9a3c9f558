/*
 * Carries the outcome of an offline PIN verification and the card's status word across a Parcel.
 * writeToParcel writes result and then sw as two ints, and both readFromParcel and CREATOR read
 * them back in that order.
 */
package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 离线PIN密文验证结果
 *
 *
 */
public class OfflinePinVerifyResult implements Parcelable {
    public int result;
    public int sw;

    public int getResult() {
        return result;
    }

    public int getSW() {
        return sw;
    }

    /**
     * Must read in the same order that writeToParcel writes.
     */
    public void readFromParcel(Parcel source) {
        this.result = source.readInt();
        this.sw = source.readInt();
    }

    public void setResult(int result) {
        // Keeps only the low 8 bits. For example, -1 becomes 255 and 0x1FF becomes 0xFF.
        this.result = (result & 0xFF);
    }

    public void setSW(int sw) {
        this.sw = sw;
    }

    public void setSW(int sw1, int sw2) {
        // Puts SW1 in the high byte and SW2 in the low byte. For example, 0x90 and 0x00 give
        // 0x9000. Masking first stops sign bits from a negative byte value from spreading upward.
        this.sw = (sw1 & 0xFF) << 8 | (sw2 & 0xFF);
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.result);
        dest.writeInt(this.sw);
    }

    public static final Creator<OfflinePinVerifyResult> CREATOR = new Creator<OfflinePinVerifyResult>() {

        public OfflinePinVerifyResult createFromParcel(Parcel source) {

            OfflinePinVerifyResult result = new OfflinePinVerifyResult();
            // Assigns the field directly, as readFromParcel does, so the value is stored unmasked.
            result.result = source.readInt();
            result.setSW(source.readInt());
            return result;
        }

        public OfflinePinVerifyResult[] newArray(int size) {
            return new OfflinePinVerifyResult[size];
        }
    };

    public int describeContents() {
        return 0;
    }

}
