/*
 * Holds the outcome of a payment operation and moves it between Android components as a
 * Parcelable. The outcome covers the result code, message, card and EMV details, batch totals and
 * merchant data. writeToParcel flattens the fields in a fixed positional sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that identical sequence, so the two
 * methods must be edited together. Enum fields travel as their ordinal, with -1 for null; the
 * nullable pinOk goes through SerializableUtils; and merchantInfo is nested as its own Parcelable.
 * Fields are package-private, so classes in the same package can read or set them without the
 * accessors.
 */
package cn.dorvovan.smartconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付结果类
 */
public class TransactionResultEntity implements Parcelable {

    int result;

    String responseMessage;

    String trasanctionID;

    int transacitonType;



    String merchantID;

    String terminalID;

    String currencyCode;

    String amount;

    String tipAmount;

    String cashbackAmount;

    String cardNumber;

    String cardIssuer;

    String cardDataEntry;

    String approvedCode;

    String referenceNumber;

    String traceNumber;

    String invoiceNumber;

    String date;

    String time;

    String emvAid;

    String emvAppLable;

    String sequenceNumber;

    String batchNumber;

    /**
     * Counts are ints while the matching amounts are Strings. They are parcelled as count then
     * amount, debit before credit.
     */
    int totalDebitNum;

    String totalDebitAmount;

    int totalCreditNum;

    String totalCreditAmount;


    /**
     * Unlike the request entity, this flag has no initialiser, so a new instance reports false
     * until it is set.
     */
    boolean printByPaymentApp;

     /**
      * The seven fields from here on are parcelled after printByPaymentApp but not in declaration
      * order: cardHolderVerificationMethod is written last, after merchantInfo.
      */
     CardEntryType cardEntryType;
     CardProduct cardProduct;
     /**
      * Boxed Boolean with three states: true, false, and null when never set.
      */
     Boolean pinOk;
     String receiptNumber;
     String externalTransactionID;
     CardHolderVerificationMethod cardHolderVerificationMethod;
     MerchantInfoEntity merchantInfo;

    /**
     * Exposes the static CREATOR through a getter and returns that one shared instance.
     */
    public static Creator<TransactionResultEntity> getCREATOR() {
        return CREATOR;
    }

    public String getAmount() {
        return amount;
    }

    public String getApprovedCode() {
        return approvedCode;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getCardDataEntry() {
        return cardDataEntry;
    }

    public CardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public CardHolderVerificationMethod getCardHolderVerificationMethod() {
        return cardHolderVerificationMethod;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public CardProduct getCardProduct() {
        return cardProduct;
    }

    public String getCashbackAmount() {
        return cashbackAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDate() {
        return date;
    }

    public String getEmvAid() {
        return emvAid;
    }

    public String getEmvAppLable() {
        return emvAppLable;
    }

    public String getExternalTransactionID() {
        return externalTransactionID;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public MerchantInfoEntity getMerchantInfo() {
        return merchantInfo;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public int getResult() {
        return result;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public String getTime() {
        return time;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public String getTotalCreditAmount() {
        return totalCreditAmount;
    }

    public int getTotalCreditNum() {
        return totalCreditNum;
    }

    public String getTotalDebitAmount() {
        return totalDebitAmount;
    }

    public int getTotalDebitNum() {
        return totalDebitNum;
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public int getTransacitonType() {
        return transacitonType;
    }

    public String getTrasanctionID() {
        return trasanctionID;
    }

    /**
     * Returns the boxed value as it is, so unboxing it in a boolean context throws
     * NullPointerException when pinOk was never set.
     */
    public Boolean isPinOk() {
        return pinOk;
    }

    public boolean isPrintByPaymentApp() {
        return printByPaymentApp;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApprovedCode(String approvedCode) {
        this.approvedCode = approvedCode;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setCardDataEntry(String cardDataEntry) {
        this.cardDataEntry = cardDataEntry;
    }

    public void setCardEntryType(CardEntryType cardEntryType) {
        this.cardEntryType = cardEntryType;
    }

    public void setCardHolderVerificationMethod(CardHolderVerificationMethod cardHolderVerificationMethod) {
        this.cardHolderVerificationMethod = cardHolderVerificationMethod;
    }

    public void setCardIssuer(String cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardProduct(CardProduct cardProduct) {
        this.cardProduct = cardProduct;
    }

    public void setCashbackAmount(String cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmvAid(String emvAid) {
        this.emvAid = emvAid;
    }

    public void setEmvAppLable(String emvAppLable) {
        this.emvAppLable = emvAppLable;
    }

    public void setExternalTransactionID(String externalTransactionID) {
        this.externalTransactionID = externalTransactionID;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setMerchantInfo(MerchantInfoEntity merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void setPinOk(Boolean pinOk) {
        this.pinOk = pinOk;
    }

    public void setPrintByPaymentApp(boolean printByPaymentApp) {
        this.printByPaymentApp = printByPaymentApp;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTotalCreditAmount(String totalCreditAmount) {
        this.totalCreditAmount = totalCreditAmount;
    }

    public void setTotalCreditNum(int totalCreditNum) {
        this.totalCreditNum = totalCreditNum;
    }

    public void setTotalDebitAmount(String totalDebitAmount) {
        this.totalDebitAmount = totalDebitAmount;
    }

    public void setTotalDebitNum(int totalDebitNum) {
        this.totalDebitNum = totalDebitNum;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public void setTransacitonType(int transacitonType) {
        this.transacitonType = transacitonType;
    }

    public void setTrasanctionID(String trasanctionID) {
        this.trasanctionID = trasanctionID;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares no file descriptors in the flattened data; the nested
        // merchantInfo's own describeContents is not consulted here.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.responseMessage);
        dest.writeString(this.trasanctionID);
        dest.writeInt(this.transacitonType);
        dest.writeString(this.merchantID);
        dest.writeString(this.terminalID);
        dest.writeString(this.currencyCode);
        dest.writeString(this.amount);
        dest.writeString(this.tipAmount);
        dest.writeString(this.cashbackAmount);
        dest.writeString(this.cardNumber);
        dest.writeString(this.cardIssuer);
        dest.writeString(this.cardDataEntry);
        dest.writeString(this.approvedCode);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.traceNumber);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.emvAid);
        dest.writeString(this.emvAppLable);
        dest.writeString(this.sequenceNumber);
        dest.writeString(this.batchNumber);
        dest.writeInt(this.totalDebitNum);
        dest.writeString(this.totalDebitAmount);
        dest.writeInt(this.totalCreditNum);
        dest.writeString(this.totalCreditAmount);
        // The primitive flag travels as one byte, 1 or 0, and is decoded by a != 0 test.
        dest.writeByte(this.printByPaymentApp ? (byte) 1 : (byte) 0);
        // Null becomes -1, and a constant becomes its ordinal; for example, the third constant of
        // CardEntryType is written as 2. Sender and receiver must share the same enum declaration,
        // because reordering or inserting constants remaps every stored ordinal.
        dest.writeInt(this.cardEntryType == null ? -1 : this.cardEntryType.ordinal());
        dest.writeInt(this.cardProduct == null ? -1 : this.cardProduct.ordinal());
        // A single 1/0 byte could not carry null, so the helper keeps null distinct.
        // readNullableBoolean in the constructor must consume exactly what this call writes.
        SerializableUtils.writeNullableBoolean(dest, this.pinOk);
        dest.writeString(this.receiptNumber);
        dest.writeString(this.externalTransactionID);
        // Nests merchantInfo with flags 0. Parcel records its class so that readParcelable can
        // rebuild it, and a null reference is written as a null marker and read back as null.
        dest.writeParcelable(this.merchantInfo, 0);
        // Written last, after merchantInfo, even though the field is declared before it; the
        // constructor reads it last as well.
        dest.writeInt(this.cardHolderVerificationMethod != null ? this.cardHolderVerificationMethod.ordinal() : -1);
    }

    public void readFromParcel(Parcel source) {
    }

    /**
     * Android unparcels objects through this public static field named CREATOR; newArray only
     * allocates an empty array.
     */
    public static final Creator<TransactionResultEntity> CREATOR = new Creator<TransactionResultEntity>() {
        @Override
        public TransactionResultEntity createFromParcel(Parcel source) {
            return new TransactionResultEntity(source);
        }

        @Override
        public TransactionResultEntity[] newArray(int size) {
            return new TransactionResultEntity[size];
        }
    };


    /**
     * Leaves all ints at 0, printByPaymentApp false and every object field null until the setters
     * run.
     */
    public TransactionResultEntity(){

    }

    /**
     * Reads back in exactly writeToParcel's order. A missed or extra read shifts every later
     * field, and a type mismatch corrupts the rest of the stream.
     */
    public TransactionResultEntity(Parcel source) {
        this.result = source.readInt();
        this.responseMessage = source.readString();
        this.trasanctionID = source.readString();
        this.transacitonType = source.readInt();
        this.merchantID = source.readString();
        this.terminalID = source.readString();
        this.currencyCode = source.readString();
        this.amount = source.readString();
        this.tipAmount = source.readString();
        this.cashbackAmount = source.readString();
        this.cardNumber = source.readString();
        this.cardIssuer = source.readString();
        this.cardDataEntry = source.readString();
        this.approvedCode = source.readString();
        this.referenceNumber = source.readString();
        this.traceNumber = source.readString();
        this.invoiceNumber = source.readString();
        this.date = source.readString();
        this.time = source.readString();
        this.emvAid = source.readString();
        this.emvAppLable = source.readString();
        this.sequenceNumber = source.readString();
        this.batchNumber = source.readString();
        this.totalDebitNum = source.readInt();
        this.totalDebitAmount = source.readString();
        this.totalCreditNum = source.readInt();
        this.totalCreditAmount = source.readString();
        this.printByPaymentApp = source.readByte() != 0;
        int tmpCardEntryType = source.readInt();
        // -1 restores null, and any other value indexes values(). An ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException; for example, 5 fails when CardEntryType has
        // only 4 constants.
        this.cardEntryType = tmpCardEntryType == -1 ? null : CardEntryType.values()[tmpCardEntryType];
        int tmpCardProduct = source.readInt();
        this.cardProduct = tmpCardProduct == -1 ? null : CardProduct.values()[tmpCardProduct];
        this.pinOk = SerializableUtils.readNullableBoolean(source);
        this.receiptNumber = source.readString();
        this.externalTransactionID = source.readString();
        // Passing MerchantInfoEntity's class loader lets Parcel find that class when it rebuilds
        // the nested object from its recorded class name.
        this.merchantInfo = source.readParcelable(MerchantInfoEntity.class.getClassLoader());
        int tmpCardHolderVerificationMethod = source.readInt();
        // Uses the same -1/ordinal scheme as cardEntryType; the ternary branches are written the
        // other way round but behave the same.
        this.cardHolderVerificationMethod = tmpCardHolderVerificationMethod != -1 ? CardHolderVerificationMethod.values()[tmpCardHolderVerificationMethod] : null;
    }
}
