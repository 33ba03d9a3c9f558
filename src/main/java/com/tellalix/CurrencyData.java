package com.tellalix;

/**
 * A currency as the gateway describes it: numeric code, symbol, alphabetic code and exponent.
 */
public class CurrencyData {
    private final String currencyCode;
    private final String currencySymbol;
    private final String currencyAlpha;
    private final int currencyExponent;

    public CurrencyData(String currencyCode, String currencySymbol, String currencyAlpha, int currencyExponent) {
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.currencyAlpha = currencyAlpha;
        this.currencyExponent = currencyExponent;
    }

    public String getNumericCode() {
        return currencyCode;
    }

    public String getSymbol() {
        return currencySymbol;
    }

    public String getCharCode() {
        return currencyAlpha;
    }

    public int getExponent() {
        return currencyExponent;
    }

    @Override
    public String toString() {
        return currencyAlpha + " (" + currencyCode + ", " + currencySymbol + ", exponent " + currencyExponent + ")";
    }
}
