/*
 * Carries five strings describing an authentication certificate (type, certId, certVer, groupId,
 * groupInId) across a Parcel. The CREATOR, readFromParcel and writeToParcel all use that same
 * order. If the order changes in one of them but not the others, the values land in the wrong
 * fields on the receiving side.
 */
package com.brirara.apiservice.aidl.system.fam;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthCertInfo implements Parcelable {

    public String type;
    public String certId;
    public String certVer;
    public String groupId;
    public String groupInId;

    /**
     * Builds a fresh instance and fills it through the setters, reading strings in the order
     * writeToParcel wrote them.
     */
    public static final Creator<AuthCertInfo> CREATOR = new Creator<AuthCertInfo>() {

        @Override
        public AuthCertInfo createFromParcel(Parcel source) {
            AuthCertInfo authCertInfo = new AuthCertInfo();
            authCertInfo.setType(source.readString());
            authCertInfo.setCertId(source.readString());
            authCertInfo.setCertVer(source.readString());
            authCertInfo.setGroupId(source.readString());
            authCertInfo.setGroupInId(source.readString());
            return authCertInfo;
        }

        @Override
        public AuthCertInfo[] newArray(int size) {
            return new AuthCertInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public String getCertId() {
        return this.certId;
    }

    public String getCertVer() {
        return this.certVer;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupInId() {
        return this.groupInId;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Refills an existing instance instead of creating one, using the same order as CREATOR. A
     * null field written by writeString reads back as null.
     */
    public void readFromParcel(Parcel parcel) {
        this.type = parcel.readString();
        this.certId = parcel.readString();
        this.certVer = parcel.readString();
        this.groupId = parcel.readString();
        this.groupInId = parcel.readString();
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public void setCertVer(String certVer) {
        this.certVer = certVer;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupInId(String groupInId) {
        this.groupInId = groupInId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The flags argument i is ignored, so the output is the same for every write context.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
        parcel.writeString(this.certId);
        parcel.writeString(this.certVer);
        parcel.writeString(this.groupId);
        parcel.writeString(this.groupInId);
    }
}
