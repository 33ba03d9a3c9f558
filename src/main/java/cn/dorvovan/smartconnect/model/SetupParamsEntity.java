/*
 * Holds terminal, merchant and host connection settings as a mutable bean that passes between
 * Android components as a Parcelable. The setters and getters wrap package-private fields, several
 * of whose names start with a capital letter. writeToParcel writes terminalId first and the other
 * fields in its own sequence, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence. Ports are kept as Strings, and nothing here checks them.
 */
package cn.dorvovan.smartconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SetupParamsEntity
        implements Parcelable{
    /**
     * Leaves every String null and isSSL false, through that field's initializer.
     */
    public SetupParamsEntity() {
    }

    public String getHostAddress1() {
        return hostAddress1;
    }

    public String getHostAddress2() {
        return hostAddress2;
    }

    public String getMerchantAddr1() {
        return MerchantAddr1;
    }

    public String getMerchantAddr2() {
        return MerchantAddr2;
    }

    public String getMerchantId() {
        return MerchantId;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public String getNII() {
        return NII;
    }

    public String getPort1() {
        return Port1;
    }

    public String getPort2() {
        return Port2;
    }

    /**
     * Returns the boxed flag, which starts false but becomes null if setSSL(null) is called or a
     * null was written to the parcel.
     */
    public Boolean getSSL() {
        return isSSL;
    }

    public String getTPDU() {
        return TPDU;
    }

    public void setHostAddress1(String hostAddress1) {
        this.hostAddress1 = hostAddress1;
    }

    public void setHostAddress2(String hostAddress2) {
        this.hostAddress2 = hostAddress2;
    }

    public void setMerchantAddr1(String merchantAddr1) {
        MerchantAddr1 = merchantAddr1;
    }

    public void setMerchantAddr2(String merchantAddr2) {
        MerchantAddr2 = merchantAddr2;
    }

    public void setMerchantId(String merchantId) {
        MerchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        MerchantName = merchantName;
    }

    public void setNII(String NII) {
        this.NII = NII;
    }

    public void setPort1(String port1) {
        Port1 = port1;
    }

    public void setPort2(String port2) {
        Port2 = port2;
    }

    public void setSSL(Boolean SSL) {
        isSSL = SSL;
    }

    public void setTPDU(String TPDU) {
        this.TPDU = TPDU;
    }

    /**
     * Declared apart from the other fields, but written and read first in the parcel.
     */
    String terminalId;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Defaults to false only in instances made by the no-arg constructor; the Parcel constructor
     * overwrites it with whatever was written, null included.
     */
    Boolean isSSL = false;
    String MerchantId;
    String MerchantName;
    String TPDU;
    String NII;
    String hostAddress1;
    String Port1;
    String MerchantAddr1;
    String MerchantAddr2;
    String hostAddress2;
    String Port2;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declaration order. The Parcel constructor must keep
     * exactly this sequence of types and positions, because a Parcel holds no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.terminalId);
        dest.writeString(this.MerchantId);
        dest.writeString(this.MerchantName);
        // writeValue tags the value with its type, so both a null and a Boolean isSSL survive the
        // round trip.
        dest.writeValue(this.isSSL);
        dest.writeString(this.TPDU);
        dest.writeString(this.NII);
        dest.writeString(this.hostAddress1);
        dest.writeString(this.Port1);
        dest.writeString(this.MerchantAddr1);
        dest.writeString(this.MerchantAddr2);
        dest.writeString(this.hostAddress2);
        dest.writeString(this.Port2);
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them, starting with terminalId.
     */
    public SetupParamsEntity(Parcel in) {
        this.terminalId = in.readString();
        this.MerchantId = in.readString();
        this.MerchantName = in.readString();
        // readValue reads the type tag that writeValue wrote and returns a Boolean or null; the
        // cast fails only if something other than a Boolean was written at this position.
        this.isSSL = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.TPDU = in.readString();
        this.NII = in.readString();
        this.hostAddress1 = in.readString();
        this.Port1 = in.readString();
        this.MerchantAddr1 = in.readString();
        this.MerchantAddr2 = in.readString();
        this.hostAddress2 = in.readString();
        this.Port2 = in.readString();
    }

    /**
     * The fully qualified names refer to this same class. createFromParcel calls the Parcel
     * constructor, and newArray allocates an array whose slots are all null.
     */
    public static final Creator<cn.dorvovan.smartconnect.model.SetupParamsEntity> CREATOR = new Creator<cn.dorvovan.smartconnect.model.SetupParamsEntity>() {
        @Override
        public cn.dorvovan.smartconnect.model.SetupParamsEntity createFromParcel(Parcel source) {
            return new cn.dorvovan.smartconnect.model.SetupParamsEntity(source);
        }

        @Override
        public SetupParamsEntity[] newArray(int size) {
            return new cn.dorvovan.smartconnect.model.SetupParamsEntity[size];
        }
    };
}
