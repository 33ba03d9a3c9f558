package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @aidl class
 * Card record type.
 *
 */
public class CardRecord implements Parcelable {

    /** AID of application to be selected */
    public byte[] AID;

    /** Personal account number */
    public byte[] PAN;

    /**
     * PAN序列号标志
     */
    public byte panSNFlag;

    /**
     * PAN序列号
     */
    public byte panSN;

    /** 失效日期 */
    public byte[] expiry;

    /**
     * 哈希算法
     */
    public byte algorithmID;

    /** 公钥索引号 */
    public byte pubKIndex;

    /** 交易流程类型 */
    public byte flowType;

    /** 电子现金发卡行授权码Electronic Cash Issuer Authorization Code */
    public byte[] ECIAC;

    /** Log Entry or Limit Info SFI */
    public byte SFI11;

    /** RFU */
    public byte[] RFU;

    /**
     * @return the {@link #AID}
     */
    public byte[] getAID() {
        return AID;
    }

    /**
     * @return the {@link #algorithmID}
     */
    public byte getAlgorithmID() {
        return algorithmID;
    }

    /**
     * @return the {@link #ECIAC}
     */
    public byte[] getECIAC() {
        return ECIAC;
    }

    /**
     * @return the {@link #expiry}
     */
    public byte[] getExpiry() {
        return expiry;
    }

    /**
     * @return the {@link #flowType}
     */
    public byte getFlowType() {
        return flowType;
    }

    /**
     * @return the {@link #PAN}
     */
    public byte[] getPan() {
        // The getter is named getPan while the setter is setPAN; both refer to the same PAN field.
        return PAN;
    }

    /**
     * @return the {@link #panSN}
     */
    public byte getPanSN() {
        return panSN;
    }

    /**
     * @return the {@link #panSNFlag}
     */
    public byte getPanSNFlag() {
        return panSNFlag;
    }

    /**
     * @return the {@link #pubKIndex}
     */
    public byte getPubKIndex() {
        return pubKIndex;
    }

    /**
     * @return the {@link #RFU}
     */
    public byte[] getRFU() {
        return RFU;
    }

    /**
     * @return the {@link #SFI11}
     */
    public byte getSFI11() {
        return SFI11;
    }

    /**
     * @param aid
     *            the {@link #AID} to set
     */
    public void setAID(byte[] aid) {
        // Keeps the caller's array reference rather than a copy.
        AID = aid;
    }

    /**
     * @param algorithmID
     *            the {@link #algorithmID} to set
     */
    public void setAlgorithmID(byte algorithmID) {
        this.algorithmID = algorithmID;
    }

    /**
     * Electronic Cash Issuer Authorization Code
     * @param eCIAC
     *            the {@link #ECIAC} to set
     */
    public void setECIAC(byte[] eCIAC) {
        ECIAC = eCIAC;
    }

    /**
     * @param expiry
     *            the {@link #expiry} to set
     */
    public void setExpiry(byte[] expiry) {
        this.expiry = expiry;
    }

    /**
     * @param flowType
     *            the {@link #flowType} to set
     */
    public void setFlowType(byte flowType) {
        this.flowType = flowType;
    }

    /**
     * @param pAN
     *            the {@link #PAN} to set
     */
    public void setPAN(byte[] pAN) {
        PAN = pAN;
    }

    /**
     * @param panSN
     *            the {@link #panSN} to set
     */
    public void setPanSN(byte panSN) {
        this.panSN = panSN;
    }

    /**
     * @param panSNFlag
     *            the {@link #panSNFlag} to set
     */
    public void setPanSNFlag(byte panSNFlag) {
        this.panSNFlag = panSNFlag;
    }

    /**
     * Issuer PK Index value
     * @param pubKIndex
     *            the {@link #pubKIndex} to set
     */
    public void setPubKIndex(byte pubKIndex) {
        this.pubKIndex = pubKIndex;
    }

    /**
     * @param rFU
     *            the {@link #RFU} to set
     */
    public void setRFU(byte[] rFU) {
        RFU = rFU;
    }

    /**
     * Log Entry or Limit Info SFI
     * @param sFI11
     *            the {@link #SFI11} to set
     */
    public void setSFI11(byte sFI11) {
        SFI11 = sFI11;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pl, int flags) {
        // Arrays and single bytes are interleaved, so reading a byte where an array is expected,
        // or the reverse, corrupts every later field.
        pl.writeByteArray(AID);
        pl.writeByteArray(PAN);
        pl.writeByte(panSNFlag);
        pl.writeByte(panSN);
        pl.writeByteArray(expiry);
        pl.writeByte(algorithmID);
        pl.writeByte(pubKIndex);
        pl.writeByte(flowType);
        pl.writeByteArray(ECIAC);
        pl.writeByte(SFI11);
        pl.writeByteArray(RFU);
    }

    public static final Parcelable.Creator<CardRecord> CREATOR = new Parcelable.Creator<CardRecord>() {

        @Override
        public CardRecord createFromParcel(Parcel source) {
            CardRecord record = new CardRecord();
            // Each createByteArray call may yield null for a field written as null, so AID, PAN,
            // expiry, ECIAC and RFU can all be null.
            record.setAID(source.createByteArray());
            record.setPAN(source.createByteArray());
            // The flag and value bytes read in the same order they were written: panSNFlag first,
            // then panSN.
            record.setPanSNFlag(source.readByte());
            record.setPanSN(source.readByte());
            record.setExpiry(source.createByteArray());
            // Single-byte fields keep Java's signed range, so 0x80 and above read as negative
            // numbers.
            record.setAlgorithmID(source.readByte());
            record.setPubKIndex(source.readByte());
            record.setFlowType(source.readByte());
            record.setECIAC(source.createByteArray());
            record.setSFI11(source.readByte());
            record.setRFU(source.createByteArray());
            return record;
        }

        @Override
        public CardRecord[] newArray(int size) {
            return new CardRecord[size];
        }

    };
}
