/*
 * Enumerates the terminal-count options one, none, few and skip; getAll returns them in
 * declaration order.
 */
package com.galmelor.poslib.enums;

public enum PaymentTerminalCount {
    one,
    none,
    few,
    skip;

    public static PaymentTerminalCount[] getAll() {
        return new PaymentTerminalCount[]{
                one,
                none,
                few,
                skip,
        };
    }
}
