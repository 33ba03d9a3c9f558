package com.galmelor.poslib.utils;

import com.galmelor.poslib.db.beans.User;

import java.util.Date;
import java.util.UUID;

/**
 * A deposit a client paid on an order, as listed by the back-end.
 */
public class ClientDeposit {

    public final double grossPrice;

    public final UUID orderId;

    public final String terminalShortId;

    public final int orderNo;

    public final Date paidAt;

    public final User cashier;

    public ClientDeposit(double grossPrice, UUID orderId, String terminalShortId, int orderNo, Date paidAt, User cashier) {
        this.grossPrice = grossPrice;
        this.orderId = orderId;
        this.terminalShortId = terminalShortId;
        this.orderNo = orderNo;
        this.paidAt = paidAt;
        this.cashier = cashier;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public UUID getOrderId() {
        return orderId;
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public User getCashier() {
        return cashier;
    }
}
