/*
 * Three constants FIRST, SECOND and THIRD; getAll returns a new array in that order.
 */
package com.galmelor.poslib.enums;

public enum PrinterStatusCheck {
    FIRST,
    SECOND,
    THIRD;

    public static PrinterStatusCheck[] getAll() {
        return new PrinterStatusCheck[]{
                FIRST,
                SECOND,
                THIRD
        };
    }
}
