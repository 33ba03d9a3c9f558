/*
 * Quantity modes none, normal and always; getAll returns them in declaration order.
 */
package com.galmelor.poslib.enums;

public enum QuantityType {
    none,
    normal,
    always;

    static public QuantityType[] getAll() {
        return new QuantityType[]{
                none,
                normal,
                always,
        };
    }
}
