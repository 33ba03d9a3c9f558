/*
 * Carries the inputs of one payment request (amounts as strings, the transaction type and cancel
 * mode as ints, and the identifiers of an earlier transaction for refund or void) between Android
 * components as a Parcelable. Callers fill it through the setters. writeToParcel flattens all
 * fifteen fields in a fixed order, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in that same order. getOriginTraceNum and
 * getOriginTransactionID, with their setters, are two names for one stored field.
 */
package cn.dorvovan.smartconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionRequestEntity implements Parcelable {

    //交易金额
    private String Amount;
    //交易上送的单号
    private String trasanctionID;
    //交易类型
    private int transacitonType;
    //小费
    private String tipAmount;
    //现金返现
    private String cashbackAmount;
    //撤销 - 原交易流水
    private String originTransactionID;
    //退货 / 撤销 - 原交易reference
    private String originReferenceNum;
    //退货 / 撤销 - 原交易日期
    private String originDate;
    //退货 / 撤销 - 撤销模式
    private int cancelMode;
    //保留字段
    private String rfu;
    //退货 / 撤销 - 原交易终端流水号
    private String originSeqNumber;
    //原交易卡号后四位
    private String last4CardNumber;
    //原交易的终端号
    private String originalTerminalId;
    /**
     * The Parcel format places this field after originalTerminalId and before the print flag. Its
     * position in writeToParcel and in the Parcel constructor must stay matched.
     */
    private String referenceNumber;
    //是否通过支付app打印
    boolean printByPaymentApp = true;

    public String getAmount() {
        return Amount;
    }

    public int getCancelMode() {
        return cancelMode;
    }

    public String getCashbackAmount() {
        return cashbackAmount;
    }

    public String getLast4CardNumber() {
        return last4CardNumber;
    }

    public String getOriginDate() {
        return originDate;
    }

    public String getOriginReferenceNum() {
        return originReferenceNum;
    }

    public String getOriginSeqNumber() {
        return originSeqNumber;
    }

    /**
     * Reads originTransactionID, the same field that getOriginTransactionID returns; no separate
     * trace-number field exists.
     */
    public String getOriginTraceNum() {
        return originTransactionID;
    }

    public String getOriginTransactionID() {
        return originTransactionID;
    }

    public String getOriginalTerminalId() {
        return originalTerminalId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getRfu() {
        return rfu;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public int getTransacitonType() {
        return transacitonType;
    }

    public String getTrasanctionID() {
        return trasanctionID;
    }

    public boolean isPrintByPaymentApp() {
        return printByPaymentApp;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setCancelMode(int cancelMode) {
        this.cancelMode = cancelMode;
    }

    public void setCashbackAmount(String cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setLast4CardNumber(String last4CardNumber) {
        this.last4CardNumber = last4CardNumber;
    }

    public void setOriginDate(String originDate) {
        this.originDate = originDate;
    }

    public void setOriginReferenceNum(String originReferenceNum) {
        this.originReferenceNum = originReferenceNum;
    }

    public void setOriginSeqNumber(String originSeqNumber) {
        this.originSeqNumber = originSeqNumber;
    }

    /**
     * Writes the same originTransactionID as setOriginTransactionID, so whichever of the two
     * setters runs last wins.
     */
    public void setOriginTraceNum(String originTransactionID) {
        this.originTransactionID = originTransactionID;
    }

    public void setOriginTransactionID(String originTransactionID) {
        this.originTransactionID = originTransactionID;
    }

    public void setOriginalTerminalId(String originalTerminalId) {
        this.originalTerminalId = originalTerminalId;
    }

    public void setPrintByPaymentApp(boolean printByPaymentApp) {
        this.printByPaymentApp = printByPaymentApp;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setRfu(String rfu) {
        this.rfu = rfu;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTransacitonType(int transacitonType) {
        this.transacitonType = transacitonType;
    }

    public void setTrasanctionID(String trasanctionID) {
        this.trasanctionID = trasanctionID;
    }






    @Override
    public int describeContents() {
        // Returning 0 tells Android that the flattened data holds no special objects such as file
        // descriptors; only strings, ints and one byte are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Amount);
        dest.writeString(this.trasanctionID);
        dest.writeInt(this.transacitonType);
        dest.writeString(this.tipAmount);
        dest.writeString(this.cashbackAmount);
        dest.writeString(this.originTransactionID);
        dest.writeString(this.originReferenceNum);
        dest.writeString(this.originDate);
        dest.writeInt(this.cancelMode);
        dest.writeString(this.rfu);
        dest.writeString(this.originSeqNumber);
        dest.writeString(this.last4CardNumber);
        dest.writeString(this.originalTerminalId);
        dest.writeString(this.referenceNumber);
        // The flag travels as a single byte, 1 for true and 0 for false, and the constructor
        // decodes it with a != 0 test.
        dest.writeByte(this.printByPaymentApp ? (byte) 1 : (byte) 0);
    }

    /**
     * Android unparcels objects through this public static field named CREATOR. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<TransactionRequestEntity> CREATOR = new Creator<TransactionRequestEntity>() {
        @Override
        public TransactionRequestEntity createFromParcel(Parcel source) {
            return new TransactionRequestEntity(source);
        }

        @Override
        public TransactionRequestEntity[] newArray(int size) {
            return new TransactionRequestEntity[size];
        }
    };

    /**
     * Leaves every String null and both ints at 0; only printByPaymentApp starts with a
     * non-default value, true.
     */
    public  TransactionRequestEntity(){

    }

    /**
     * Must mirror writeToParcel one for one. A readString where an int was written, or the
     * reverse, throws the rest of the stream out of step.
     */
    public TransactionRequestEntity(Parcel source) {
        this.Amount = source.readString();
        this.trasanctionID = source.readString();
        this.transacitonType = source.readInt();
        this.tipAmount = source.readString();
        this.cashbackAmount = source.readString();
        this.originTransactionID = source.readString();
        this.originReferenceNum = source.readString();
        this.originDate = source.readString();
        this.cancelMode = source.readInt();
        this.rfu = source.readString();
        this.originSeqNumber = source.readString();
        this.last4CardNumber = source.readString();
        this.originalTerminalId = source.readString();
        this.referenceNumber = source.readString();
        this.printByPaymentApp = source.readByte() != 0;
    }
}
