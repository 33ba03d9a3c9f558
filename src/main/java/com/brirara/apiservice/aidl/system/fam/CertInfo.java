/*
 * Carries a certificate's id, version and hash as three strings through a Parcel. CREATOR,
 * readFromParcel and writeToParcel share the order certId, certVer, certHash, and that order is
 * the only thing that matches bytes to fields on the receiving side.
 */
package com.brirara.apiservice.aidl.system.fam;

import android.os.Parcel;
import android.os.Parcelable;

public class CertInfo implements Parcelable {

    public String certId;
    public String certVer;
    public String certHash;

    /**
     * Creates a new instance and sets the three strings in the order written by writeToParcel.
     */
    public static final Creator<CertInfo> CREATOR = new Creator<CertInfo>() {
        @Override
        public CertInfo createFromParcel(Parcel source) {
            CertInfo certInfo = new CertInfo();
            certInfo.setCertId(source.readString());
            certInfo.setCertVer(source.readString());
            certInfo.setCertHash(source.readString());
            return certInfo;
        }

        @Override
        public CertInfo[] newArray(int size) {
            return new CertInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public String getCertHash() {
        return this.certHash;
    }

    public String getCertId() {
        return this.certId;
    }

    public String getCertVer() {
        return this.certVer;
    }

    /**
     * Overwrites all three fields of this instance from the parcel, in the same order as CREATOR.
     */
    public void readFromParcel(Parcel parcel) {
        this.certId = parcel.readString();
        this.certVer = parcel.readString();
        this.certHash = parcel.readString();
    }

    public void setCertHash(String certHash) {
        this.certHash = certHash;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public void setCertVer(String certVer) {
        this.certVer = certVer;
    }

    /**
     * The flags argument i is unused. Null strings are written as null and come back as null.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.certId);
        parcel.writeString(this.certVer);
        parcel.writeString(this.certHash);
    }
}
