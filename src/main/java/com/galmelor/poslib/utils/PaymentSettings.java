package com.galmelor.poslib.utils;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * One payment as entered on the payment screen: amount, change, tip, method, what the terminal
 * reported and how the order is to be closed (full payment or deposit, trial, invoice copy).
 */
public class PaymentSettings {

    public final UUID paymentId;

    public final Order order;

    public final boolean fullPayment;

    public final BigDecimal amount;

    public final BigDecimal change;

    public final PaymentMethod paymentMethod;

    public final PaymentTerminalInfo paymentTerminalInfo;

    public BigDecimal tip = BigDecimal.ZERO;

    public boolean trial;

    public boolean invoiceCopy;

    public boolean deposit;

    public boolean depositCopy;

    public LoyaltyCard loyaltyCard;

    public PaymentSettings(UUID paymentId, Order order, boolean fullPayment, BigDecimal amount, BigDecimal change,
                           PaymentMethod paymentMethod, PaymentTerminalInfo paymentTerminalInfo) {
        this.paymentId = paymentId;
        this.order = order;
        this.fullPayment = fullPayment;
        this.amount = amount;
        this.change = change;
        this.paymentMethod = paymentMethod;
        this.paymentTerminalInfo = paymentTerminalInfo;
    }

    public PaymentSettings(UUID paymentId, Order order, boolean fullPayment, BigDecimal amount, BigDecimal change,
                           PaymentMethod paymentMethod) {
        this(paymentId, order, fullPayment, amount, change, paymentMethod, null);
    }

    public PaymentSettings(boolean fullPayment, BigDecimal amount, BigDecimal change, PaymentMethod paymentMethod,
                           PaymentTerminalInfo paymentTerminalInfo) {
        this(UUID.randomUUID(), null, fullPayment, amount, change, paymentMethod, paymentTerminalInfo);
    }

    public UUID getPaymentId() {
        return paymentId;
    }

    public Order getOrder() {
        return order;
    }

    public boolean isFullPayment() {
        return fullPayment;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getChange() {
        return change;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public PaymentTerminalInfo getPaymentTerminalInfo() {
        return paymentTerminalInfo;
    }

    public double getTip() {
        return tip != null ? tip.doubleValue() : 0;
    }

    public PaymentSettings setTip(BigDecimal tip) {
        this.tip = tip;
        return this;
    }

    public boolean isTrial() {
        return trial;
    }

    public PaymentSettings setTrial(boolean trial) {
        this.trial = trial;
        return this;
    }

    public boolean isInvoiceCopy() {
        return invoiceCopy;
    }

    public PaymentSettings setInvoiceCopy(boolean invoiceCopy) {
        this.invoiceCopy = invoiceCopy;
        return this;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public PaymentSettings setDeposit(boolean deposit) {
        this.deposit = deposit;
        return this;
    }

    public boolean isDepositCopy() {
        return depositCopy;
    }

    public PaymentSettings setDepositCopy(boolean depositCopy) {
        this.depositCopy = depositCopy;
        return this;
    }

    public LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    public PaymentSettings setLoyaltyCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
        return this;
    }
}
