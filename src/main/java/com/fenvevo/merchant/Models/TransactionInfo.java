// Part of the stand-in facade of the card-payment merchant SDK (see api/SumUpAPI): the result of
// a checkout, handed back as the "tx-info" extra.
package com.fenvevo.merchant.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A checkout's outcome: status (SUCCESSFUL, CANCELLED, FAILED, PENDING), amounts, codes and card.
 */
public class TransactionInfo implements Parcelable {
    private final String transactionCode;
    private final String foreignTransactionId;
    private final String merchantCode;
    private final String currency;
    private final String status;
    private final Double amount;
    private final Double tipAmount;
    private final Card card;

    protected TransactionInfo(Parcel in) {
        this.transactionCode = in.readString();
        this.foreignTransactionId = in.readString();
        this.merchantCode = in.readString();
        this.currency = in.readString();
        this.status = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.tipAmount = (Double) in.readValue(Double.class.getClassLoader());
        String last4Digits = in.readString();
        this.card = last4Digits == null ? null : new Card(last4Digits);
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStatus() {
        return status;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getTipAmount() {
        return tipAmount;
    }

    public Card getCard() {
        return card;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionCode);
        dest.writeString(foreignTransactionId);
        dest.writeString(merchantCode);
        dest.writeString(currency);
        dest.writeString(status);
        dest.writeValue(amount);
        dest.writeValue(tipAmount);
        dest.writeString(card == null ? null : card.getLast4Digits());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };

    /** The card paid with. */
    public static class Card {
        private final String last4Digits;

        public Card(String last4Digits) {
            this.last4Digits = last4Digits;
        }

        public String getLast4Digits() {
            return last4Digits;
        }
    }
}
