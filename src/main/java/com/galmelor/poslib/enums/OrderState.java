/*
 * Four order states, CURRENT, OPEN, CLOSED and DIRECT; all() lists them in that order.
 */
package com.galmelor.poslib.enums;

public enum OrderState {
    CURRENT,
    OPEN,
    CLOSED,
    DIRECT;

    public static OrderState[] all() {
        return new OrderState[]{CURRENT, OPEN, CLOSED, DIRECT};
    }
}
