/*
 * Names a DUKPT key group by a region number and a KAP number, two ints that are written and read
 * in that order.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class KAPId implements Parcelable {
    /** Region number of the DUKPT key. */
    @Deprecated
    public int regionId;
    /** KAP number of the DUKPT key. */
    @Deprecated
    public int kapNum;

    public KAPId(int regionId, int kapNum) {
        this.regionId = regionId;
        this.kapNum = kapNum;
    }

    public int getKapNum() {
        return kapNum;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setKapNum(int kapNum) {
        this.kapNum = kapNum;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(regionId);
        dest.writeInt(kapNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KAPId> CREATOR = new Creator<KAPId>() {

        @Override
        public KAPId createFromParcel(Parcel source) {
            return new KAPId(source);
        }

        @Override
        public KAPId[] newArray(int size) {
            return new KAPId[size];
        }
    };

    /**
     * Leaves both numbers at 0; the two shorter KeyHandle constructors use this constructor, so
     * those handles get a non-null group.
     */
    public KAPId() {

    }

    /**
     * Reads regionId before kapNum to match writeToParcel; swapping the order on either side would
     * exchange the two values without any error.
     */
    public KAPId(Parcel source) {
        regionId = source.readInt();
        kapNum = source.readInt();
    }

}
