/*
 * Stock alert levels none, warning and alert; getAll returns them in declaration order.
 */
package com.galmelor.poslib.enums;

public enum StockAlertType {
    none,
    warning,
    alert;

    public static StockAlertType[] getAll() {
        return new StockAlertType[]{
                none,
                warning,
                alert,
        };
    }
}
