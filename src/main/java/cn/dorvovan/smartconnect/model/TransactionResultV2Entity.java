/*
 * A mutable record of one payment transaction's outcome, tagged as version 2 by a fixed getVersion
 * value rather than a stored field. Outside code creates an instance through the public
 * constructor, which takes the result code, and then fills the remaining optional fields through
 * setters. Callers read the fields back through getters. Every field except result may stay null,
 * and no method checks how the fields relate to each other. The nested objects for card product,
 * cardholder verification, merchant info and error are held by reference exactly as they were
 * passed in.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * No field is validated or cross-checked, so any mix of nulls and values can be stored, and
 * reading an unset field simply yields null.
 */
public class TransactionResultV2Entity {

    /**
     * Amounts are held as Long, so no fractional part is stored; this class does not fix the unit,
     * and null means the value was not supplied.
     */
    @Nullable
    private Long amount;
    @Nullable
    private String approvedCode;
    @Nullable
    private String batchNumber;
    @Nullable
    private Long batchSaleAmount;
    /**
     * Batch counts are Integer while batch amounts are Long; nothing here checks that the total
     * figures equal sale plus void or any other sum.
     */
    @Nullable
    private Integer batchSaleNum;
    @Nullable
    private Long batchTotalAmount;
    @Nullable
    private Integer batchTotalNum;
    @Nullable
    private Long batchVoidAmount;
    @Nullable
    private Integer batchVoidNum;
    @Nullable
    private String cardDataEntry;
    /**
     * Unlike the other fields this one has no private modifier, so code in the same package can
     * read or replace it without going through the accessor pair.
     */
    @Nullable
    CardHolderVerificationMethod cardHolderVerificationMethod;
    @Nullable
    private String cardIssuer;
    @Nullable
    private String cardNumber;
    @Nullable
    private CardProduct cardProduct;
    @Nullable
    private Long cashbackAmount;
    @Nullable
    private String clientID;
    /**
     * The currency is kept as a bare Integer with no lookup or range check in this class.
     */
    @Nullable
    private Integer currencyCode;
    /**
     * Date and time are two separate strings stored exactly as given; no parsing or format check
     * happens, so any text is accepted.
     */
    @Nullable
    private String date;
    @Nullable
    private String emvAid;
    @Nullable
    private String emvAppLabel;
    /**
     * The error object is independent of result: both can be set at once, and a null error says
     * nothing by itself about the result value.
     */
    @Nullable
    private ErrorResultEntity error;
    @Nullable
    private String externalTransactionID;
    @Nullable
    private String invoiceNumber;
    @Nullable
    private String merchantID;
    @Nullable
    private MerchantInfoEntity merchantInfo;
    @Nullable
    private Boolean pinOk;
    @Nullable
    private Boolean printByPaymentApp;
    @Nullable
    private String receiptNumber;
    @Nullable
    private String referenceNumber;
    @Nullable
    private String responseMessage;
    @Nullable
    private String sequenceNumber;
    @Nullable
    private String terminalID;
    @Nullable
    private String time;
    @Nullable
    private Long tipAmount;
    @Nullable
    private String transactionID;
    @Nullable
    private Integer transactionType;
    /**
     * The one field marked non-null; the public constructor and setResult both write it, and
     * getResult depends on it being set.
     */
    @NonNull
    private Integer result;

    /**
     * The no-argument constructor leaves every field null, result included, so an instance built
     * this way makes getResult throw until setResult has run.
     */
    private TransactionResultV2Entity() {
    }

    @Nullable
    public Long getAmount() {
        return amount;
    }

    @Nullable
    public String getApprovedCode() {
        return approvedCode;
    }

    @Nullable
    public String getBatchNumber() {
        return batchNumber;
    }

    @Nullable
    public Long getBatchSaleAmount() {
        return batchSaleAmount;
    }

    @Nullable
    public Integer getBatchSaleNum() {
        return batchSaleNum;
    }

    @Nullable
    public Long getBatchTotalAmount() {
        return batchTotalAmount;
    }

    @Nullable
    public Integer getBatchTotalNum() {
        return batchTotalNum;
    }

    @Nullable
    public Long getBatchVoidAmount() {
        return batchVoidAmount;
    }

    @Nullable
    public Integer getBatchVoidNum() {
        return batchVoidNum;
    }

    @Nullable
    public String getCardDataEntry() {
        return cardDataEntry;
    }

    @Nullable
    public CardHolderVerificationMethod getCardHolderVerificationMethod() {
        return cardHolderVerificationMethod;
    }

    @Nullable
    public String getCardIssuer() {
        return cardIssuer;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    @Nullable
    public CardProduct getCardProduct() {
        return cardProduct;
    }

    @Nullable
    public Long getCashbackAmount() {
        return cashbackAmount;
    }

    @Nullable
    public String getClientID() {
        return clientID;
    }

    @Nullable
    public Integer getCurrencyCode() {
        return currencyCode;
    }

    @Nullable
    public String getDate() {
        return date;
    }

    @Nullable
    public String getEmvAid() {
        return emvAid;
    }

    @Nullable
    public String getEmvAppLabel() {
        return emvAppLabel;
    }

    @Nullable
    public ErrorResultEntity getError() {
        return error;
    }

    @Nullable
    public String getExternalTransactionID() {
        return externalTransactionID;
    }

    @Nullable
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    @Nullable
    public String getMerchantID() {
        return merchantID;
    }

    @Nullable
    public MerchantInfoEntity getMerchantInfo() {
        return merchantInfo;
    }

    @Nullable
    public Boolean getPrintByPaymentApp() {
        return printByPaymentApp;
    }

    @Nullable
    public String getReceiptNumber() {
        return receiptNumber;
    }

    @Nullable
    public String getReferenceNumber() {
        return referenceNumber;
    }

    @Nullable
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Auto-unboxes the Integer result into an int; if result is null this throws a
     * NullPointerException instead of returning a default.
     */
    public int getResult() {
        return result;
    }

    @Nullable
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    @Nullable
    public String getTerminalID() {
        return terminalID;
    }

    @Nullable
    public String getTime() {
        return time;
    }

    @Nullable
    public Long getTipAmount() {
        return tipAmount;
    }

    @Nullable
    public String getTransactionID() {
        return transactionID;
    }

    @Nullable
    public Integer getTransactionType() {
        return transactionType;
    }

    /**
     * Always returns the constant 2 and has no setter, so every instance reports the same version
     * whatever its fields hold.
     */
    public Integer getVersion() {
        return 2;
    }

    /**
     * Returns the wrapper Boolean, which is null until setPinOk runs; a caller that unboxes it
     * into a plain boolean gets a NullPointerException in that case.
     */
    public Boolean isPinOk() {
        return pinOk;
    }

    /**
     * Each setter overwrites its field with the argument directly, null included, so a later call
     * replaces an earlier value with no merge.
     */
    public void setAmount(@Nullable Long amount) {
        this.amount = amount;
    }

    public void setApprovedCode(@Nullable String approvedCode) {
        this.approvedCode = approvedCode;
    }

    public void setBatchNumber(@Nullable String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setBatchSaleAmount(@Nullable Long batchSaleAmount) {
        this.batchSaleAmount = batchSaleAmount;
    }

    public void setBatchSaleNum(@Nullable Integer batchSaleNum) {
        this.batchSaleNum = batchSaleNum;
    }

    public void setBatchTotalAmount(@Nullable Long batchTotalAmount) {
        this.batchTotalAmount = batchTotalAmount;
    }

    public void setBatchTotalNum(@Nullable Integer batchTotalNum) {
        this.batchTotalNum = batchTotalNum;
    }

    public void setBatchVoidAmount(@Nullable Long batchVoidAmount) {
        this.batchVoidAmount = batchVoidAmount;
    }

    public void setBatchVoidNum(@Nullable Integer batchVoidNum) {
        this.batchVoidNum = batchVoidNum;
    }

    public void setCardDataEntry(@Nullable String cardDataEntry) {
        this.cardDataEntry = cardDataEntry;
    }

    public void setCardHolderVerificationMethod(@Nullable CardHolderVerificationMethod cardHolderVerificationMethod) {
        this.cardHolderVerificationMethod = cardHolderVerificationMethod;
    }

    public void setCardIssuer(@Nullable String cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public void setCardNumber(@Nullable String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * The CardProduct reference is stored as passed, so later changes to that object are visible
     * through getCardProduct.
     */
    public void setCardProduct(@Nullable CardProduct cardProduct) {
        this.cardProduct = cardProduct;
    }

    public void setCashbackAmount(@Nullable Long cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setClientID(@Nullable String clientID) {
        this.clientID = clientID;
    }

    public void setCurrencyCode(@Nullable Integer currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDate(@Nullable String date) {
        this.date = date;
    }

    public void setEmvAid(@Nullable String emvAid) {
        this.emvAid = emvAid;
    }

    public void setEmvAppLabel(@Nullable String emvAppLabel) {
        this.emvAppLabel = emvAppLabel;
    }

    /**
     * Setting an error does not touch result; callers that need both must set each one.
     */
    public void setError(@Nullable ErrorResultEntity error) {
        this.error = error;
    }

    public void setExternalTransactionID(@Nullable String externalTransactionID) {
        this.externalTransactionID = externalTransactionID;
    }

    public void setInvoiceNumber(@Nullable String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setMerchantID(@Nullable String merchantID) {
        this.merchantID = merchantID;
    }

    /**
     * The MerchantInfoEntity is kept by reference without copying, so it is shared with whatever
     * code passed it in.
     */
    public void setMerchantInfo(@Nullable MerchantInfoEntity merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void setPinOk(@Nullable Boolean pinOk) {
        this.pinOk = pinOk;
    }

    public void setPrintByPaymentApp(@Nullable Boolean printByPaymentApp) {
        this.printByPaymentApp = printByPaymentApp;
    }

    public void setReceiptNumber(@Nullable String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setReferenceNumber(@Nullable String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setResponseMessage(@Nullable String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * Takes a primitive int that is boxed on assignment, so this setter cannot store null in
     * result.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public void setSequenceNumber(@Nullable String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTerminalID(@Nullable String terminalID) {
        this.terminalID = terminalID;
    }

    public void setTime(@Nullable String time) {
        this.time = time;
    }

    public void setTipAmount(@Nullable Long tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTransactionID(@Nullable String transactionID) {
        this.transactionID = transactionID;
    }

    public void setTransactionType(@Nullable Integer transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * The only public way to create an instance; it stores the given Integer as-is, so passing
     * null goes against the annotation and would make getResult throw.
     */
    public TransactionResultV2Entity(@NonNull Integer result) {
        this.result = result;
    }
}
