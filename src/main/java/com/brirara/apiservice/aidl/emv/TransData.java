/*
 * Carries the data produced during an EMV transaction across a Parcel: the AC type, CVM, PAN,
 * expiry, balance, script results, track data and terminal TLV. Three optional values (panSn,
 * ecIac and balance) each follow a flag byte that says whether the value is valid. writeToParcel
 * emits the 16 instance fields in one fixed sequence, and CREATOR.createFromParcel reads them back
 * through the setters in that same sequence. A field that is added or moved must be changed on
 * both sides.
 */
package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易过程数据
 *
 *
 */
public class TransData implements Parcelable {

    /**
     * Because it is static, it is never written to the Parcel. Because it has zero length, it can
     * be shared without any element being changed.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public byte acType;
    public byte cvm;
    /**
     * Array fields start null. writeByteArray writes a null array as length -1, and
     * createByteArray returns null for it, so null survives a round trip.
     */
    public byte[] pan;
    public byte panSnFlag;
    /**
     * Read this together with panSnFlag, which is written immediately before it.
     */
    public byte panSn;
    public byte[] expiry;
    public byte flowType;
    public byte ecIacFlag;
    public byte[] ecIac;
    public byte balanceFlag;
    public byte[] balance;

    /**
     * In the Parcel this is written after balance, not next to acType.
     */
    public byte cid;
    public byte[] scriptResult;
    /**
     * No flag byte accompanies msdt1Data, msdt2Data or tlvData, so an unset one travels as null.
     */
    public byte[] msdt1Data;
    public byte[] msdt2Data;
    public byte[] tlvData;

    /**
     * @return AC类型，0--AAC，1--TC，2--ARQC
     */
    public byte getACType() {
        return this.acType;
    }

    /**
     * @return 电子现金账户余额
     */
    public byte[] getBalance() {
        // Returns the internal array itself, so changes made through it alter this object. The
        // other array getters behave the same way.
        return this.balance;
    }

    /**
     * @return 电子现金账户余额是否有效，1-有效，0-无效
     */
    public byte getBalanceFlag() {
        return this.balanceFlag;
    }

    /**
     * @return CID，0--AAC，1--TC，2--ARQC
     */
    public byte getCID() {
        return this.cid;
    }

    /**
     * @return CVM，0--签名，1--联机PIN，2--无须CVM
     */
    public byte getCVM() {
        return this.cvm;
    }

    /**
     * @return 账户应用识别码
     */
    public byte[] getECIAC() {
        return this.ecIac;
    }

    /**
     * @return 账户应用识别码是否有效，1-有效，0-无效
     */
    public byte getECIACFlag() {
        return this.ecIacFlag;
    }

    /**
     * @return 卡片有效期
     */
    public byte[] getExpiry() {
        return this.expiry;
    }

    /**
     * @return 交易流程
     */
    public byte getFlowType() {
        return this.flowType;
    }

    /**
     * @return 1磁道私有数据域
     */
    public byte[] getMSDT1Data() {
        return msdt1Data;
    }

    /**
     * @return 2磁道私有数据域
     */
    public byte[] getMSDT2Data() {
        return msdt2Data;
    }

    /**
     * @return PAN
     */
    public byte[] getPAN() {
        return this.pan;
    }

    /**
     * @return PAN序列号
     */
    public byte getPanSn() {
        return this.panSn;
    }

    /**
     * @return PAN序列号是否有效
     */
    public byte getPanSnFlag() {
        return this.panSnFlag;
    }

    /**
     * @return 脚本执行结果：最多5次执行结果， 每次结果用五位表示：出错原因+脚本ID
     */
    public byte[] getScriptResult() {
        return this.scriptResult;
    }

    /**
     * @return 终端TLV数据
     */
    public byte[] getTLVData() {
        return this.tlvData;
    }

    public void setACType(byte acType) {
        this.acType = acType;
    }

    public void setBalance(byte[] balance) {
        this.balance = balance;
    }

    public void setBalanceFlag(byte balanceFlag) {
        this.balanceFlag = balanceFlag;
    }

    public void setCID(byte cid) {
        this.cid = cid;
    }

    public void setCVM(byte cvm) {
        this.cvm = cvm;
    }

    public void setECIAC(byte[] ecIac) {
        this.ecIac = ecIac;
    }

    public void setECIACFlag(byte ecIacFlag) {
        this.ecIacFlag = ecIacFlag;
    }

    public void setExpiry(byte[] expiry) {
        this.expiry = expiry;
    }

    public void setFlowType(byte flowType) {
        this.flowType = flowType;
    }

    public void setMSDT1Data(byte[] msdt1Data) {
        this.msdt1Data = msdt1Data;
    }

    public void setMSDT2Data(byte[] msdt2Data) {
        this.msdt2Data = msdt2Data;
    }

    /**
     * Keeps the caller's array by reference. Its length is not checked.
     */
    public void setPAN(byte[] pan) {
        this.pan = pan;
    }

    public void setPanSn(byte panSn) {
        this.panSn = panSn;
    }

    public void setPanSnFlag(byte panSnFlag) {
        this.panSnFlag = panSnFlag;
    }

    public void setScriptResult(byte[] scriptResult) {
        this.scriptResult = scriptResult;
    }

    public void setTLVData(byte[] tlvData) {
        this.tlvData = tlvData;
    }

    /**
     * Each flag byte is written immediately before its value, for example balanceFlag and then
     * balance. The flags argument is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(this.acType);
        out.writeByte(this.cvm);
        out.writeByteArray(this.pan);
        out.writeByte(this.panSnFlag);
        // panSn is a single byte, so it is written with writeByte and must be read with readByte.
        out.writeByte(this.panSn);
        out.writeByteArray(this.expiry);
        out.writeByte(this.flowType);
        out.writeByte(this.ecIacFlag);
        out.writeByteArray(this.ecIac);
        out.writeByte(this.balanceFlag);
        out.writeByteArray(this.balance);
        // cid comes after balance and before the four trailing arrays. The reader must consume it
        // at this same position.
        out.writeByte(this.cid);
        out.writeByteArray(this.scriptResult);
        out.writeByteArray(this.msdt1Data);
        out.writeByteArray(this.msdt2Data);
        out.writeByteArray(this.tlvData);
    }

    public static final Creator<TransData> CREATOR = new Creator<TransData>() {

        // Reads the fields back through the setters in write order. Swapping any two reads would
        // shift every later field.
        public TransData createFromParcel(Parcel in) {
            TransData transData = new TransData();
            transData.setACType(in.readByte());
            transData.setCVM(in.readByte());
            transData.setPAN(in.createByteArray());
            transData.setPanSnFlag(in.readByte());
            transData.setPanSn(in.readByte());
            transData.setExpiry(in.createByteArray());
            transData.setFlowType(in.readByte());
            transData.setECIACFlag(in.readByte());
            transData.setECIAC(in.createByteArray());
            transData.setBalanceFlag(in.readByte());
            transData.setBalance(in.createByteArray());
            transData.setCID(in.readByte());
            transData.setScriptResult(in.createByteArray());
            transData.setMSDT1Data(in.createByteArray());
            transData.setMSDT2Data(in.createByteArray());
            transData.setTLVData(in.createByteArray());
            return transData;
        }

        public TransData[] newArray(int size) {
            return new TransData[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

}
