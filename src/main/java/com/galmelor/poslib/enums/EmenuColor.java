/*
 * Names the five colors an e-menu can use; all() returns them in declaration order.
 */
package com.galmelor.poslib.enums;

public enum EmenuColor {
    blue,
    green,
    pink,
    yellow,
    red;

    public static EmenuColor[] all() {
        return new EmenuColor[]{blue, green, pink, yellow, red};
    }
}
