package com.galmelor.poslib.helpers.external;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * The status of a created Inpay (bitcoin) transaction as the back-end answers it: what to pay,
 * where, until when, the payment link, and the QR code made from that link.
 */
public class InpayContainer {

    public final double inAmount;

    public final double expectedAmount;

    public final String expectedCurrency;

    public final String inputAddress;

    public final long secondsToExpire;

    public final String btcLink;

    public Bitmap btcMap;

    public InpayContainer(JSONObject statusResponse) {
        this.inAmount = statusResponse.optDouble("inAmount", 0);
        this.expectedAmount = statusResponse.optDouble("expectedAmount", 0);
        this.expectedCurrency = statusResponse.optString("expectedCurrency", "");
        this.inputAddress = statusResponse.optString("inputAddress", "");
        this.secondsToExpire = statusResponse.optLong("secondsToExpire", 0);
        this.btcLink = statusResponse.optString("btcLink", "");
    }

    public double getInAmount() {
        return inAmount;
    }

    public double getExpectedAmount() {
        return expectedAmount;
    }

    public String getExpectedCurrency() {
        return expectedCurrency;
    }

    public String getInputAddress() {
        return inputAddress;
    }

    public long getSecondsToExpire() {
        return secondsToExpire;
    }

    public String getBtcLink() {
        return btcLink;
    }

    public Bitmap getBtcMap() {
        return btcMap;
    }

    public void setBtcMap(Bitmap btcMap) {
        this.btcMap = btcMap;
    }
}
