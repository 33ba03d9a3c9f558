/*
 * Names the four e-menu languages; all() builds a new array of them in declaration order.
 */
package com.galmelor.poslib.enums;

public enum EmenuLanguageType {
    ENGLISH,
    POLISH,
    BULGARIAN,
    RUSSIAN;

    public static EmenuLanguageType[] all() {
        return new EmenuLanguageType[]{ENGLISH, POLISH, BULGARIAN, RUSSIAN};
    }
}
