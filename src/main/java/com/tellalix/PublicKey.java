package com.tellalix;

/**
 * A certification authority public key for ICC (EMV) cards, as the gateway sends it.
 */
public class PublicKey {
    private final String index;
    private final String hash;
    private final String hashAlgorithm;
    private String algorithm;
    private String modulus;
    private String exponent;
    private String validFromDate;
    private String validFromDateFormat;
    private String validToDate;
    private String validToDateFormat;

    public PublicKey(String index, String hash, String hashAlgorithm) {
        this.index = index;
        this.hash = hash;
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public void setValidFromDate(String validFromDate) {
        this.validFromDate = validFromDate;
    }

    public void setValidFromDateFormat(String validFromDateFormat) {
        this.validFromDateFormat = validFromDateFormat;
    }

    public void setValidToDate(String validToDate) {
        this.validToDate = validToDate;
    }

    public void setValidToDateFormat(String validToDateFormat) {
        this.validToDateFormat = validToDateFormat;
    }
}
