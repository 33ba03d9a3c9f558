/*
 * Lists the ways a payment terminal authorized a transaction; getValues returns a new array of all
 * four in declaration order.
 */
package com.galmelor.poslib.utils;

public enum PaymentTerminalAuthorizationText {
    PIN_VERIFIED,
    SIGNATURE,
    SIGNATURE_NOT_REQUIRED,
    PASSWORD_VERIFIED;

    public static PaymentTerminalAuthorizationText[] getValues() {
        return new PaymentTerminalAuthorizationText[]{PIN_VERIFIED, SIGNATURE, SIGNATURE_NOT_REQUIRED,
                PASSWORD_VERIFIED};
    }

}
