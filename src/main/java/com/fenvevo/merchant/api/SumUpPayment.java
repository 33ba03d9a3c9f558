// Stand-in facade of the card-payment merchant SDK (its checkout request): the vendor's SDK and
// its merchant service are not available here. See SumUpAPI.
package com.fenvevo.merchant.api;

import java.math.BigDecimal;

/**
 * A card checkout request: total, currency, tip, title, receipt e-mail and the caller's own id.
 */
public class SumUpPayment {
    /** Currencies the merchant service accepts; the app picks one by its location's ISO code. */
    public enum Currency {
        BGN, BRL, CHF, CLP, COP, CZK, DKK, EUR, GBP, HUF, NOK, PLN, RON, SEK, USD
    }

    private final BigDecimal total;
    private final Currency currency;
    private final BigDecimal tip;
    private final String title;
    private final String receiptEmail;
    private final String foreignTransactionId;
    private final boolean skipSuccessScreen;

    private SumUpPayment(Builder builder) {
        this.total = builder.total;
        this.currency = builder.currency;
        this.tip = builder.tip;
        this.title = builder.title;
        this.receiptEmail = builder.receiptEmail;
        this.foreignTransactionId = builder.foreignTransactionId;
        this.skipSuccessScreen = builder.skipSuccessScreen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private BigDecimal total;
        private Currency currency;
        private BigDecimal tip;
        private String title;
        private String receiptEmail;
        private String foreignTransactionId;
        private boolean skipSuccessScreen;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder tip(BigDecimal tip) {
            this.tip = tip;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder receiptEmail(String receiptEmail) {
            this.receiptEmail = receiptEmail;
            return this;
        }

        public Builder foreignTransactionId(String foreignTransactionId) {
            this.foreignTransactionId = foreignTransactionId;
            return this;
        }

        public Builder skipSuccessScreen() {
            this.skipSuccessScreen = true;
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
