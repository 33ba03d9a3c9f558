/*
 * Carries the outcome of an inquiry as a mutable bean that can pass between Android components as
 * a Parcelable. The getters and setters read and write package-private fields directly.
 * writeToParcel flattens the fields in one fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. Strings and ints use Parcel's own
 * methods. The card product and the verification method go through Java serialization, the PIN
 * flag through SerializableUtils' three-state int, and the merchant info as a nested Parcelable.
 */
package cn.dorvovan.smartconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class InquireResultEntity implements Parcelable {

    /**
     * Leaves every String and object field null, both ints 0 and pinOk null; callers fill the
     * object through the setters.
     */
    public InquireResultEntity() {
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel. createFromParcel delegates to
     * the Parcel constructor, and newArray allocates an array of the requested size with every
     * slot null.
     */
    public static final Creator<InquireResultEntity> CREATOR = new Creator<InquireResultEntity>() {
        @Override
        public InquireResultEntity createFromParcel(Parcel in) {
            return new InquireResultEntity(in);
        }

        @Override
        public InquireResultEntity[] newArray(int size) {
            return new InquireResultEntity[size];
        }
    };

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

    /**
     * Returns a plain int, so it is 0 when never set and cannot express absence, unlike the boxed
     * pinOk.
     */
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
     * Returns a boxed Boolean that is null when the PIN state was never set or arrived as -1 in
     * the parcel; unboxing it straight into a boolean then throws NullPointerException.
     */
    public Boolean isPinOk() {
        return pinOk;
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

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public void setTransacitonType(int transacitonType) {
        this.transacitonType = transacitonType;
    }

    public void setTrasanctionID(String trasanctionID) {
        this.trasanctionID = trasanctionID;
    }

    /**
     * Returns 0, which reports no special contents such as file descriptors to the framework.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. A Parcel carries no field names, so the Parcel
     * constructor must read exactly the same types in exactly the same order. To add a field,
     * append a write here and the matching read at the same position in the constructor; adding it
     * on only one side shifts every later read onto the wrong bytes. The flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.responseMessage);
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
        dest.writeString(this.trasanctionID);
        dest.writeInt(this.transacitonType);
        dest.writeString(this.sequenceNumber);
        dest.writeString(this.batchNumber);
        dest.writeString(this.receiptNumber);
        dest.writeString(this.externalTransactionID);
        // writeSerializable stores the card product through Java serialization, so CardProduct
        // must be Serializable; a null value is written as a null marker and read back as null.
        dest.writeSerializable(this.cardProduct);
        // Encodes the nullable PIN flag as one int, -1 for null, 1 for true and 0 for false, so
        // all three states survive the round trip.
        SerializableUtils.writeNullableBoolean(dest, this.pinOk);
        // Writes the merchant info as a nested Parcelable with no flags. Parcel records its class
        // name so the constructor can recreate it, and a null value is allowed.
        dest.writeParcelable(this.merchantInfo, 0);
        dest.writeSerializable(this.cardHolderVerificationMethod);
    }

    public void readFromParcel(Parcel source) {
    }

    /**
     * Mirrors writeToParcel read for read. For example, the first int read is result, and the int
     * read right after trasanctionID is transacitonType, so a change to the order in either method
     * must be copied into the other.
     */
    public InquireResultEntity(Parcel in) {
        this.result = in.readInt();
        this.responseMessage = in.readString();
        this.merchantID = in.readString();
        this.terminalID = in.readString();
        this.currencyCode = in.readString();
        this.amount = in.readString();
        this.tipAmount = in.readString();
        this.cashbackAmount = in.readString();
        this.cardNumber = in.readString();
        this.cardIssuer = in.readString();
        this.cardDataEntry = in.readString();
        this.approvedCode = in.readString();
        this.referenceNumber = in.readString();
        this.traceNumber = in.readString();
        this.invoiceNumber = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.emvAid = in.readString();
        this.emvAppLable = in.readString();
        this.trasanctionID = in.readString();
        this.transacitonType = in.readInt();
        this.sequenceNumber = in.readString();
        this.batchNumber = in.readString();
        this.receiptNumber = in.readString();
        this.externalTransactionID = in.readString();
        // Casts the deserialized object back to CardProduct; a different object at this position
        // fails here with ClassCastException.
        this.cardProduct = (CardProduct) in.readSerializable();
        this.pinOk = SerializableUtils.readNullableBoolean(in);
        // Passes MerchantInfoEntity's class loader so that the nested Parcelable's CREATOR can be
        // found when the parcel is read.
        this.merchantInfo = in.readParcelable(MerchantInfoEntity.class.getClassLoader());
        this.cardHolderVerificationMethod = (CardHolderVerificationMethod) in.readSerializable();
    }

    /**
     * The fields are package-private, so other classes in this package can read or write them
     * without the accessors.
     */
    int result;
    String responseMessage;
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
    String trasanctionID;
    int transacitonType;
    String sequenceNumber;
    String batchNumber;
    String receiptNumber;
    String externalTransactionID;
    CardProduct cardProduct;
    @Nullable
    Boolean pinOk;
    @Nullable
    MerchantInfoEntity merchantInfo;
    CardHolderVerificationMethod cardHolderVerificationMethod;
}
