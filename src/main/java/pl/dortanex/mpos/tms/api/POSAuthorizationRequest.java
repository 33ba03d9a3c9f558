/*
 * Carries a card authorization request from the POS: the amount, the currency, cardholder
 * identification, optional conversion and manual-entry data, and MAC and PIN block material.
 * Binary values are stored as strings. They are exposed both as strings for serialization and as
 * byte arrays through ByteArrayUtil. Field rules and class rules run only in
 * TmsApiValidationGroup. mask runs the base masking first and then zeroes the PIN block.
 * getKSNForMAC returns the MAC KSN, or the P2P KSN inherited from the base request when there is
 * none.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import pl.dortanex.mpos.tms.api.gson.ByteArrayUtil;
import pl.dortanex.mpos.tms.api.validation.AuthorizationDCCStatus;
import pl.dortanex.mpos.tms.api.validation.DccInfoPresence;
import pl.dortanex.mpos.tms.api.validation.ManualInfoPresence;
import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;
import pl.dortanex.mpos.tms.api.validation.transaction.CurrencyPresence;
import pl.dortanex.mpos.tms.api.validation.transaction.DeviceTransactionIdPresence;

/**
 * Class-level constraints judge the request as a whole rather than single fields; like the field
 * rules, they run only under TmsApiValidationGroup.
 */
@AuthorizationDCCStatus(groups = { TmsApiValidationGroup.class })
@DccInfoPresence(groups = { TmsApiValidationGroup.class })
@ManualInfoPresence(groups = { TmsApiValidationGroup.class })
@CurrencyPresence(groups = { TmsApiValidationGroup.class })
@DeviceTransactionIdPresence(groups = { TmsApiValidationGroup.class })
public class POSAuthorizationRequest extends POSCardRequestBase {

    private static final long serialVersionUID = 6218725021094437274L;

    // A primitive long, so an unset amount is 0 and fails @Min(1), as does any negative amount.
    @Min(value = 1, groups = { TmsApiValidationGroup.class }, message = "Amount must be positive")
    private long amount;

    // Defaults to ONLINE unless set.
    private AuthorizationMode authorizationMode = AuthorizationMode.ONLINE;

    // Read by getCurrencyCode from API version 3 on.
    @Valid
    private POSRequestCurrency currency;

    // Returned by getCurrencyCode only for API versions below 3.
    @Deprecated
    private String currencyCode;

    @NotNull(groups = { TmsApiValidationGroup.class }, message = "Cardholder id method may not be null")
    private CardholderIdMethod idMethod;

    // The JSON key differs from the field name and is declared for both Jackson and Gson, so both
    // libraries read and write the same key.
    @JsonProperty("macKSN")
    @SerializedName("macKSN")
    private String macKSNString;

    // Sent as "mrn"; a primitive long, so it is 0 when absent.
    @JsonProperty("mrn")
    @SerializedName("mrn")
    private long macRandomNumber;

    @JsonProperty("MAC")
    @SerializedName("MAC")
    private String macString;

    @JsonProperty("mts")
    @SerializedName("mts")
    private int macTimestamp;

    @JsonProperty("pinblockKSN")
    @SerializedName("pinblockKSN")
    private String pinblockKSNString;

    // Kept in ByteArrayUtil string form. getPINBlock and setPINBlock convert it to and from bytes,
    // and mask overwrites it.
    @JsonProperty("PINBlock")
    @SerializedName("PINBlock")
    private String pinblockString;

    // Letters, digits and spaces only: "Table 4" passes and "No.5" fails. An empty string passes,
    // and null passes too because @Pattern treats null as valid.
    @Pattern(groups = { TmsApiValidationGroup.class }, regexp = "[a-zA-Z0-9 ]*",
            message = "Description must contain only alphanumeric and space characters")
    private String description;

    private boolean signatureRequired;

    // @Valid cascades only into a non-null dccInfo, so an absent object is not checked here.
    @Valid
    private DCCInfo dccInfo;

    private DCCStatus dccStatus;

    @Valid
    private ManualInfo manualInfo;

    // Defaults to REVERT unless set.
    private TimeoutMode timeoutMode = TimeoutMode.REVERT;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAuthorizationMode(AuthorizationMode authorizationMode) {
        this.authorizationMode = authorizationMode;
    }

    public void setCurrency(POSRequestCurrency currency) {
        this.currency = currency;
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

    public void setIdMethod(CardholderIdMethod idMethod) {
        this.idMethod = idMethod;
    }

    public void setMacKSNString(String macKSNString) {
        this.macKSNString = macKSNString;
    }

    public void setMacRandomNumber(long macRandomNumber) {
        this.macRandomNumber = macRandomNumber;
    }

    public void setMacString(String macString) {
        this.macString = macString;
    }

    public void setMacTimestamp(int macTimestamp) {
        this.macTimestamp = macTimestamp;
    }

    public void setManualInfo(ManualInfo manualInfo) {
        this.manualInfo = manualInfo;
    }

    public void setPinblockKSNString(String pinblockKSNString) {
        this.pinblockKSNString = pinblockKSNString;
    }

    public void setPinblockString(String pinblockString) {
        this.pinblockString = pinblockString;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public void setTimeoutMode(TimeoutMode timeoutMode) {
        this.timeoutMode = timeoutMode;
    }

    public long getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public POSRequestCurrency getCurrency() {
        return currency;
    }

    public String getPinblockKSNString() {
        return pinblockKSNString;
    }

    // Like the other byte-array accessors, this is hidden from Jackson so the value travels only
    // in string form. Gson reads fields and never sees these methods.
    @JsonIgnore
    public byte[] getPinblockKSN() {
        return ByteArrayUtil.getBytesFromString(pinblockKSNString);
    }

    @JsonIgnore
    public void setPinblockKSN(byte[] data) {
        pinblockKSNString = ByteArrayUtil.getStringFromBytes(data);
    }

    public String getPinblockString() {
        return pinblockString;
    }

    @JsonIgnore
    public byte[] getPINBlock() {
        return ByteArrayUtil.getBytesFromString(pinblockString);
    }

    @JsonIgnore
    public void setPINBlock(byte[] data) {
        pinblockString = ByteArrayUtil.getStringFromBytes(data);
    }

    public CardholderIdMethod getIdMethod() {
        return idMethod;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public int getMacTimestamp() {
        return macTimestamp;
    }

    public long getMacRandomNumber() {
        return macRandomNumber;
    }

    public String getMacKSNString() {
        return macKSNString;
    }

    @JsonIgnore
    public byte[] getMacKSN() {
        return ByteArrayUtil.getBytesFromString(macKSNString);
    }

    @JsonIgnore
    public void setMacKSN(byte[] data) {
        macKSNString = ByteArrayUtil.getStringFromBytes(data);
    }

    public String getMacString() {
        return macString;
    }

    @JsonIgnore
    public byte[] getMAC() {
        return ByteArrayUtil.getBytesFromString(macString);
    }

    @JsonIgnore
    public void setMAC(byte[] data) {
        macString = ByteArrayUtil.getStringFromBytes(data);
    }

    public AuthorizationMode getAuthorizationMode() {
        return authorizationMode;
    }

    public ManualInfo getManualInfo() {
        return manualInfo;
    }

    public DCCStatus getDccStatus() {
        return dccStatus;
    }

    public DCCInfo getDccInfo() {
        return dccInfo;
    }

    public TimeoutMode getTimeoutMode() {
        return timeoutMode;
    }

    @JsonIgnore
    public byte[] getKSNForMAC() {
        // The fallback happens only when the decoded value is null; an empty but non-null array is
        // returned as it is.
        byte[] macKSN = getMacKSN();
        // the P2P KSN is used only when no MAC KSN was provided
        return macKSN == null ? getP2pKSN() : macKSN;
    }

    public String getCurrencyCode() {
        // From version 3 the code comes from the currency object, so a null currency throws
        // NullPointerException here.
        if (getApiVersion() >= VERSION_3) {
            return currency.getCode();
        } else {
            return currencyCode;
        }
    }

    /**
     * Replaces the PIN block with a zeroed array of the same size
     */
    @Override
    public void mask() {
        super.mask();
        byte[] pinBlock = getPINBlock();
        // A null decoded PIN block is left untouched, so an absent block stays absent rather than
        // becoming zeros.
        if (pinBlock != null) {
            setPINBlock(new byte[pinBlock.length]);
        }
    }
}
