/*
 * Statuses from open through the deposit variants; getAll returns a new array of all eight in
 * declaration order.
 */
package com.galmelor.poslib.enums;

public enum Status {
    open,
    paid,
    refunded,
    rejected,
    deposit,
    deposit_cancelled,
    refunded_refundable_deposit,
    paid_refundable_deposit;

    static public Status[] getAll() {
        return new Status[]{
                open,
                paid,
                refunded,
                rejected,
                deposit,
                deposit_cancelled,
                refunded_refundable_deposit,
                paid_refundable_deposit,
        };
    }
}
