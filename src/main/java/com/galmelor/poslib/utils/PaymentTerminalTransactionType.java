/*
 * Payment terminal transaction kinds; getValues returns a fresh array holding all four constants.
 */
package com.galmelor.poslib.utils;

public enum PaymentTerminalTransactionType {
    SALE, REFUND, VOID, CANCEL;

    public static PaymentTerminalTransactionType[] getValues(){
        return new PaymentTerminalTransactionType[]{
                SALE, REFUND, VOID, CANCEL
        };
    }

}
