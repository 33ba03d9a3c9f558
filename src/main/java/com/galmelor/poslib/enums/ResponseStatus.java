/*
 * Outcome values SUCCESS, FAILED and UNKNOWN; getAll returns them in declaration order.
 */
package com.galmelor.poslib.enums;

public enum ResponseStatus {
    SUCCESS,
    FAILED,
    UNKNOWN;

    public static ResponseStatus[] getAll() {
        return new ResponseStatus[]{
                SUCCESS,
                FAILED,
                UNKNOWN
        };
    }
}
