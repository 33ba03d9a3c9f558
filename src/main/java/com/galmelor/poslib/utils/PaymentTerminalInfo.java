package com.galmelor.poslib.utils;

import com.galmelor.poslib.db.beans.Device;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Date;

/**
 * What a payment terminal reported about one transaction, as printed on the confirmation and sent to
 * the other devices (as JSON: toString / fromJson).
 */
public class PaymentTerminalInfo {

    public Device.TerminalProtocol protocol;

    public String transactionStatus;

    public Date transactionDate;

    public double amount;

    public double tip;

    public String posid;

    public String pan;

    public String authCode;

    public String transactionAuthCode;

    public String transactionCode;

    public String aid;

    public String mid;

    public String merchantName;

    public String currencyCode;

    public String extraInfo;

    public String currencyDCCCode;

    public double exchangeFactor;

    public String exchangeInfo;

    public double amountDCC;

    public PaymentTerminalInfo() {
    }

    public PaymentTerminalInfo(Device.TerminalProtocol protocol) {
        this.protocol = protocol;
    }

    public Device.TerminalProtocol getProtocol() {
        return protocol;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public String getPosid() {
        return posid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTransactionAuthCode() {
        return transactionAuthCode;
    }

    public void setTransactionAuthCode(String transactionAuthCode) {
        this.transactionAuthCode = transactionAuthCode;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getCurrencyDCCCode() {
        return currencyDCCCode;
    }

    public void setCurrencyDCCCode(String currencyDCCCode) {
        this.currencyDCCCode = currencyDCCCode;
    }

    public double getExchangeFactor() {
        return exchangeFactor;
    }

    public void setExchangeFactor(double exchangeFactor) {
        this.exchangeFactor = exchangeFactor;
    }

    public String getExchangeInfo() {
        return exchangeInfo;
    }

    public void setExchangeInfo(String exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
    }

    public double getAmountDCC() {
        return amountDCC;
    }

    public void setAmountDCC(double amountDCC) {
        this.amountDCC = amountDCC;
    }

    public static Gson gson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    public static PaymentTerminalInfo fromJson(String json) {
        return gson().fromJson(json, PaymentTerminalInfo.class);
    }

    @Override
    public String toString() {
        return gson().toJson(this);
    }

}
