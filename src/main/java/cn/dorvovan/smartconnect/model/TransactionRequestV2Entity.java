/*
 * Describes a payment request in a second layout alongside TransactionRequestEntity: amounts are
 * Long rather than String, and every field is a nullable object. This lets a caller leave a value
 * unset instead of sending 0 or false. The class is a plain getter/setter holder with no
 * validation and no Parcelable support, so any mix of set and unset fields can be built. A
 * redirect target can be given through the deprecated redirectPackageName or through redirectInfo,
 * which adds a class name. getVersion reports the layout number without storing it.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.Nullable;

public class TransactionRequestV2Entity {
    @Nullable
    private ClientInfoEntity clientInfo;

    @Nullable
    private String clientID;

    /**
     * Boxed Long so that null can mean no amount was supplied, which a primitive long could not
     * express; the same reasoning applies to tipAmount.
     */
    @Nullable
    private Long amount;

    @Nullable
    private Long tipAmount;

    @Nullable
    private String transactionID;

    @Nullable
    private String currencyCode;

    @Nullable
    private String originReferenceNum;

    @Nullable
    private String originTransactionID;

    @Nullable
    private PaymentMethod paymentMethod;

    @Nullable
    private ReceiptType preferableReceiptType;

    /**
     * Kept alongside redirectInfo, which carries a package name plus a class name. Both can be set
     * at once, and nothing in this class reconciles them.
     */
    @Nullable
    @Deprecated
    private String redirectPackageName;

    @Nullable
    private TransactionRequestRedirectInfoEntity redirectInfo;

    /**
     * transactionType and cancelMode are boxed Integer codes; null leaves them unspecified, unlike
     * the primitive ints of TransactionRequestEntity, which default to 0.
     */
    @Nullable
    private Integer transactionType;

    @Nullable
    private Integer cancelMode;

    @Nullable
    private Boolean tipCollect;

    /**
     * Starts as true, but the setter accepts null, so readers must handle a null flag even though
     * a default is set.
     */
    @Nullable
    private Boolean printByPaymentApp = true;

    public @Nullable Long getAmount() {
        return amount;
    }

    public @Nullable Integer getCancelMode() {
        return cancelMode;
    }

    public @Nullable String getClientID() {
        return clientID;
    }

    public @Nullable ClientInfoEntity getClientInfo() {
        return clientInfo;
    }

    public @Nullable String getCurrencyCode() {
        return currencyCode;
    }

    public @Nullable String getOriginReferenceNum() {
        return originReferenceNum;
    }

    public @Nullable String getOriginTransactionID() {
        return originTransactionID;
    }

    public @Nullable PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public @Nullable ReceiptType getPreferableReceiptType() {
        return preferableReceiptType;
    }

    public @Nullable Boolean getPrintByPaymentApp() {
        return printByPaymentApp;
    }

    public @Nullable TransactionRequestRedirectInfoEntity getRedirectInfo() {
        return redirectInfo;
    }

    public @Nullable String getRedirectPackageName() {
        return redirectPackageName;
    }

    public @Nullable Long getTipAmount() {
        return tipAmount;
    }

    public @Nullable Boolean getTipCollect() {
        return tipCollect;
    }

    public @Nullable String getTransactionID() {
        return transactionID;
    }

    public @Nullable Integer getTransactionType() {
        return transactionType;
    }

    /**
     * Computed, not stored: it returns 2 for every instance and has no setter.
     */
    public Integer getVersion() {
        return 2;
    }

    public void setAmount(@Nullable Long amount) {
        this.amount = amount;
    }

    public void setCancelMode(@Nullable Integer cancelMode) {
        this.cancelMode = cancelMode;
    }

    public void setClientID(@Nullable String clientID) {
        this.clientID = clientID;
    }

    public void setClientInfo(@Nullable ClientInfoEntity clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setCurrencyCode(@Nullable String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setOriginReferenceNum(@Nullable String originReferenceNum) {
        this.originReferenceNum = originReferenceNum;
    }

    public void setOriginTransactionID(@Nullable String originTransactionID) {
        this.originTransactionID = originTransactionID;
    }

    public void setPaymentMethod(@Nullable PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPreferableReceiptType(@Nullable ReceiptType preferableReceiptType) {
        this.preferableReceiptType = preferableReceiptType;
    }

    public void setPrintByPaymentApp(@Nullable Boolean printByPaymentApp) {
        this.printByPaymentApp = printByPaymentApp;
    }

    public void setRedirectInfo(@Nullable TransactionRequestRedirectInfoEntity redirectInfo) {
        this.redirectInfo = redirectInfo;
    }

    public void setRedirectPackageName(@Nullable String redirectPackageName) {
        this.redirectPackageName = redirectPackageName;
    }

    public void setTipAmount(@Nullable Long tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTipCollect(@Nullable Boolean tipCollect) {
        this.tipCollect = tipCollect;
    }

    public void setTransactionID(@Nullable String transactionID) {
        this.transactionID = transactionID;
    }

    public void setTransactionType(@Nullable Integer transactionType) {
        this.transactionType = transactionType;
    }



}
