/*
 * Holds one card transaction's record as mutable, serializable fields, each with a plain getter
 * and setter. No method reads another field or checks a value. Identifiers, card data, currency,
 * timing, status and follow-up details (DCC, manual entry, preauthorization) sit side by side, and
 * a caller fills them one at a time. Bean Validation annotations on currency, dccInfo and
 * manualInfo make a validator descend into those nested objects.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.util.Date;

import javax.validation.Valid;

public class POSTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Host, device and receipt identifiers are three separate strings, and none is derived from
     * another.
     */
    private String hostTransactionId;
    private String deviceTransactionId;
    private String userLogin;
    /**
     * A primitive long, so an unset amount reads as 0 rather than null, and the setter accepts any
     * long, negatives included.
     */
    private long amount;
    private String applicationLabel;
    private String authorizationCode;
    private AuthorizationMode authorizationMode;
    private String description;
    private String receiptTransactionId;
    private String cardScheme;
    private String cardType;
    private CardholderIdMethod cardholderIdMethod;
    private EntryMode entryMode;
    /**
     * Stored apart from currency, so setting either one leaves the other unchanged. A reader of
     * either field sees only what went through its own setter.
     */
    @Deprecated
    private String currencyCode;
    @Valid
    private POSCurrency currency;
    private String panMasked;
    private String terminalSerialNumber;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int terminalTypeId;
    /**
     * Dates are kept by reference: the setter stores the caller's Date object and the getter
     * returns that same object. Changing that Date later therefore changes this record.
     */
    private Date transactionTime;
    /**
     * Stays null until setVoidTime is called; nothing ties it to the status field.
     */
    private Date voidTime;
    private POSTransactionStatus status;
    private String receiptPhone;
    private String receiptEmail;
    /**
     * Request and response times are set independently, and no ordering between them is enforced.
     */
    private Date requestSentAt;
    private Date responseReceivedAt;
    private TransactionType transactionType;
    private DCCStatus dccStatus;
    /**
     * Cascaded validation, as for currency; a null dccInfo is not validated.
     */
    @Valid
    private DCCInfo dccInfo;
    @Valid
    private ManualInfo manualInfo;
    private PreauthorizationInfo preauthorizationInfo;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setAuthorizationMode(AuthorizationMode authorizationMode) {
        this.authorizationMode = authorizationMode;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardholderIdMethod(CardholderIdMethod cardholderIdMethod) {
        this.cardholderIdMethod = cardholderIdMethod;
    }

    /**
     * Updates only the typed currency; currencyCode keeps whatever it held before.
     */
    public void setCurrency(POSCurrency currency) {
        this.currency = currency;
    }

    @Deprecated
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDccInfo(DCCInfo dccInfo) {
        this.dccInfo = dccInfo;
    }

    public void setDccStatus(DCCStatus dccStatus) {
        this.dccStatus = dccStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceTransactionId(String deviceTransactionId) {
        this.deviceTransactionId = deviceTransactionId;
    }

    public void setEntryMode(EntryMode entryMode) {
        this.entryMode = entryMode;
    }

    public void setHostTransactionId(String hostTransactionId) {
        this.hostTransactionId = hostTransactionId;
    }

    public void setManualInfo(ManualInfo manualInfo) {
        this.manualInfo = manualInfo;
    }

    public void setPanMasked(String panMasked) {
        this.panMasked = panMasked;
    }

    public void setPreauthorizationInfo(PreauthorizationInfo preauthorizationInfo) {
        this.preauthorizationInfo = preauthorizationInfo;
    }

    public void setReceiptEmail(String receiptEmail) {
        this.receiptEmail = receiptEmail;
    }

    public void setReceiptPhone(String receiptPhone) {
        this.receiptPhone = receiptPhone;
    }

    public void setReceiptTransactionId(String receiptTransactionId) {
        this.receiptTransactionId = receiptTransactionId;
    }

    public void setRequestSentAt(Date requestSentAt) {
        this.requestSentAt = requestSentAt;
    }

    public void setResponseReceivedAt(Date responseReceivedAt) {
        this.responseReceivedAt = responseReceivedAt;
    }

    public void setStatus(POSTransactionStatus status) {
        this.status = status;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    public void setTerminalTypeId(int terminalTypeId) {
        this.terminalTypeId = terminalTypeId;
    }

    public void setTransactionTime(Date transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setVoidTime(Date voidTime) {
        this.voidTime = voidTime;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getDeviceTransactionId() {
        return deviceTransactionId;
    }

    public String getHostTransactionId() {
        return hostTransactionId;
    }

    public String getDescription() {
        return description;
    }

    public String getPanMasked() {
        return panMasked;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public int getTerminalTypeId() {
        return terminalTypeId;
    }

    public Date getTransactionTime() {
        return transactionTime;
    }

    public long getAmount() {
        return amount;
    }

    @Deprecated
    public String getCurrencyCode() {
        return currencyCode;
    }

    public POSCurrency getCurrency() {
        return currency;
    }

    public Date getRequestSentAt() {
        return requestSentAt;
    }

    public Date getResponseReceivedAt() {
        return responseReceivedAt;
    }

    public POSTransactionStatus getStatus() {
        return status;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public CardholderIdMethod getCardholderIdMethod() {
        return cardholderIdMethod;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public String getReceiptTransactionId() {
        return receiptTransactionId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getReceiptEmail() {
        return receiptEmail;
    }

    public String getReceiptPhone() {
        return receiptPhone;
    }

    public AuthorizationMode getAuthorizationMode() {
        return authorizationMode;
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }

    public ManualInfo getManualInfo() {
        return manualInfo;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public DCCStatus getDccStatus() {
        return dccStatus;
    }

    public DCCInfo getDccInfo() {
        return dccInfo;
    }

    public PreauthorizationInfo getPreauthorizationInfo() {
        return preauthorizationInfo;
    }

    public Date getVoidTime() {
        return voidTime;
    }

}
