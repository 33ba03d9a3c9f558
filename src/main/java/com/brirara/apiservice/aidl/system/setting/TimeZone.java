/*
 * Holds a time zone's ID, display name and two int offsets so they can pass through a Parcel. It
 * is a separate class from java.util.TimeZone, so code in this package that needs the standard one
 * must name it fully. CREATOR, readFromParcel and writeToParcel share the order ID, displayName,
 * DSTSavings, rawOffset.
 */
package com.brirara.apiservice.aidl.system.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeZone implements Parcelable {

    public String ID ;
    public String displayName;
    public int DSTSavings;
    public int rawOffset;

    /**
     * Builds a new instance through the setters, reading the two strings first and then the two
     * ints, as writeToParcel wrote them.
     */
    public static final Creator<TimeZone> CREATOR = new Creator<TimeZone>() {
        @Override
        public TimeZone createFromParcel(Parcel source) {
            TimeZone tz = new TimeZone();
            tz.setID(source.readString());
            tz.setDisplayName(source.readString());
            tz.setDSTSavings(source.readInt());
            tz.setRawOffset(source.readInt());
            return tz;
        }

        @Override
        public TimeZone[] newArray(int size) {
            return new TimeZone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDSTSavings() {
        return this.DSTSavings;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getID() {
        return this.ID;
    }

    public int getRawOffset() {
        return this.rawOffset;
    }

    /**
     * Replaces all four fields of this instance in the same order as CREATOR.
     */
    public void readFromParcel(Parcel parcel) {
        this.ID = parcel.readString();
        this.displayName = parcel.readString();
        this.DSTSavings = parcel.readInt();
        this.rawOffset = parcel.readInt();
    }

    public void setDSTSavings(int dstSavings) {
        this.DSTSavings = dstSavings;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setID(String id) {
        this.ID = id;
    }

    public void setRawOffset(int rawOffset) {
        this.rawOffset = rawOffset;
    }

    /**
     * The flags argument i is unused. Swapping the two writeInt calls would silently swap
     * DSTSavings and rawOffset on the reading side, since both are plain ints.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.ID);
        parcel.writeString(this.displayName);
        parcel.writeInt(this.DSTSavings);
        parcel.writeInt(this.rawOffset);
    }
}
