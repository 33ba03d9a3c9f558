/*
 * Send kinds HELD, PAYMENT, REMOVE and TAKEOVER; getAll returns a new array in declaration order.
 */
package com.galmelor.poslib.enums;

public enum SendOrderType {
    HELD,
    PAYMENT,
    REMOVE,
    TAKEOVER;

    public static SendOrderType[] getAll() {
        return new SendOrderType[]{
                HELD,
                PAYMENT,
                REMOVE,
                TAKEOVER,
        };
    }
}
