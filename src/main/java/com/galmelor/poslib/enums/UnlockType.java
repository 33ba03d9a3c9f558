/*
 * Unlock methods pin and pattern; getAll returns both in declaration order.
 */
package com.galmelor.poslib.enums;

public enum UnlockType {
    pin,
    pattern;

    public static UnlockType[] getAll() {
        return new UnlockType[]{
                pin,
                pattern
        };
    }
}
