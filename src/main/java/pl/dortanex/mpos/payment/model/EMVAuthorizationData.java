/*
 * Extends CardEarlyData with data produced by EMV authorization: signature flag, authorization
 * mode, masked PAN, the MAC with its timestamp, random number and KSN, the last cardholder
 * verification method, and the PIN block with its KSN. It only stores and returns values, with no
 * checks, and keeps byte arrays by reference. Authorization mode starts as ONLINE and the
 * signature flag as false until they are set.
 */
package pl.dortanex.mpos.payment.model;

import pl.dortanex.mpos.tms.api.AuthorizationMode;

public class EMVAuthorizationData extends CardEarlyData
{
    private boolean cardholderSignatureRequired = false;
    private byte[] MAC;
    /**
     * setAuthorizationMode accepts null, which replaces this ONLINE default.
     */
    private AuthorizationMode authorizationMode = AuthorizationMode.ONLINE;
    private String maskedPAN;

    /**
     * Primitive fields default to 0, so an unset timestamp or random number reads as 0 rather than
     * as absent.
     */
    private int macTimestamp;
    private long macRandomNumber;

    /**
     * Stays null until setLastCVM is called.
     */
    private CardholderVerificationMethod lastCVM;

    private byte[] pinBlock;
    private byte[] pinBlockKSN;
    private byte[] macKSN;

    public void setAuthorizationMode(AuthorizationMode authorizationMode) {
        this.authorizationMode = authorizationMode;
    }

    public void setCardholderSignatureRequired(boolean cardholderSignatureRequired) {
        this.cardholderSignatureRequired = cardholderSignatureRequired;
    }

    public void setLastCVM(CardholderVerificationMethod lastCVM) {
        this.lastCVM = lastCVM;
    }

    public void setMAC(byte[] MAC) {
        this.MAC = MAC;
    }

    public void setMacKSN(byte[] macKSN) {
        this.macKSN = macKSN;
    }

    public void setMacRandomNumber(long macRandomNumber) {
        this.macRandomNumber = macRandomNumber;
    }

    public void setMacTimestamp(int macTimestamp) {
        this.macTimestamp = macTimestamp;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setPinBlock(byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }

    public void setPinBlockKSN(byte[] pinBlockKSN) {
        this.pinBlockKSN = pinBlockKSN;
    }

    public byte[] getPinBlock() {
        return this.pinBlock;
    }

    public byte[] getPinBlockKSN() {
        return this.pinBlockKSN;
    }

    public byte[] getMAC() {
        return this.MAC;
    }

    public int getMacTimestamp() {
        return this.macTimestamp;
    }

    public long getMacRandomNumber() {
        return this.macRandomNumber;
    }

    public String getMaskedPAN() {
        return this.maskedPAN;
    }


    public byte[] getMacKSN() {
        return this.macKSN;
    }

    public CardholderVerificationMethod getLastCVM() {
        return this.lastCVM;
    }

    public boolean isCardholderSignatureRequired() {
        return this.cardholderSignatureRequired;
    }

    public AuthorizationMode getAuthorizationMode() {
        return this.authorizationMode;
    }
}
