/*
 * Describes an application's signing details (root CA id and owner, CA id, signer and a list of
 * extended permissions) and carries them across Binder as a Parcelable. The UApplication service
 * fills one, and the proxy reads the reply back into the caller's instance through readFromParcel.
 * The four strings and the list are written and read in the same fixed order.
 */
package com.brirara.apiservice.aidl.system.application;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppSignInfo implements Parcelable {

    public String rootCAId;
    public String rootCAOwer;
    public String CAId;
    public String signer;
    /**
     * Starts as an empty list so readFromParcel can read into it; setting it to null before a read
     * would make readStringList fail on the null list.
     */
    public List<String> extendPermissions = new ArrayList<String>();

    public AppSignInfo() {

    }

    public String getCAId() {
        return CAId;
    }

    public List<String> getExtendPermissions() {
        return extendPermissions;
    }

    public String getRootCAId() {
        return rootCAId;
    }

    public String getRootCAOwer() {
        return rootCAOwer;
    }

    public String getSigner() {
        return signer;
    }

    public void readFromParcel(Parcel in) {
        rootCAId = in.readString();
        rootCAOwer = in.readString();
        CAId = in.readString();
        signer = in.readString();
        // readStringList fills the existing list in place, overwriting, appending or removing
        // entries until it matches the parcel, rather than assigning a new list.
        in.readStringList(extendPermissions);
    }

    public void setCAId(String CAId) {
        this.CAId = CAId;
    }

    public void setExtendPermissions(List<String> extendPermissions) {
        this.extendPermissions = extendPermissions;
    }

    public void setRootCAId(String rootCAId) {
        this.rootCAId = rootCAId;
    }

    public void setRootCAOwer(String rootCAOwer) {
        this.rootCAOwer = rootCAOwer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rootCAId);
        dest.writeString(rootCAOwer);
        dest.writeString(CAId);
        dest.writeString(signer);
        dest.writeStringList(extendPermissions);
    }

    public static final Creator<AppSignInfo> CREATOR = new Creator<AppSignInfo>() {
        @Override
        public AppSignInfo createFromParcel(Parcel in) {
            // With no Parcel constructor, the instance is built empty first, which keeps
            // extendPermissions non-null for the read.
            AppSignInfo obj = new AppSignInfo();
            obj.readFromParcel(in);
            return obj;
        }

        @Override
        public AppSignInfo[] newArray(int size) {
            return new AppSignInfo[size];
        }
    };
}
