/*
 * Holds the result of an authorization returned to the POS, on top of the base response fields. It
 * adds the card scheme and type, the masked PAN, the transaction id, a terminal message and MAC
 * data. The MAC is kept as a string under the key "MAC" for both Jackson and Gson. Byte-array
 * accessors for it convert through ByteArrayUtil and are hidden from Jackson. isApproval combines
 * the base response code with the ISO response code.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import pl.dortanex.mpos.tms.api.gson.ByteArrayUtil;

public class POSAuthorizationResponse extends POSFinancialResponseBase {

    private static final long serialVersionUID = 2515425493513427257L;

    private String cardScheme;

    private String cardType;

    /**
     * The short keys are shared by Jackson and Gson; the primitive mrn and mts read as 0 when
     * absent.
     */
    @JsonProperty("mrn")
    @SerializedName("mrn")
    private long macRandomNumber;

    @JsonProperty("MAC")
    @SerializedName("MAC")
    private String macString;

    @JsonProperty("mts")
    @SerializedName("mts")
    private int macTimestamp;

    private String maskedPAN;

    private String terminalMessageText;

    private String transactionId;

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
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

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setTerminalMessageText(String terminalMessageText) {
        this.terminalMessageText = terminalMessageText;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public int getMacTimestamp() {
        return macTimestamp;
    }

    public long getMacRandomNumber() {
        return macRandomNumber;
    }

    public String getMacString() {
        return macString;
    }

    /**
     * Ignored by Jackson; the MAC is serialized only through macString.
     */
    @JsonIgnore
    public byte[] getMAC() {
        return ByteArrayUtil.getBytesFromString(macString);
    }

    @JsonIgnore
    public void setMAC(byte[] data) {
        macString = ByteArrayUtil.getStringFromBytes(data);
    }

    public String getTerminalMessageText() {
        return terminalMessageText;
    }

    /**
     * Both checks must pass. SUCCESS with "00" gives true, SUCCESS with "05" gives false, and any
     * other response code gives false whatever the ISO code.
     */
    public boolean isApproval() {
        // The null check runs before equals, so a missing ISO code returns false instead of
        // throwing.
        if (getResponseCode() != POSResponseCode.SUCCESS || getIsoResponseCode() == null) {
            return false;
        }
        return getIsoResponseCode().equals("00");
    }
}
