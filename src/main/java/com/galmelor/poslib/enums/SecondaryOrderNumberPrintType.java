package com.galmelor.poslib.enums;

import java.util.Arrays;
import java.util.List;

/**
 * When the secondary order number is printed: on payment, on hold, always, or only once.
 */
public enum SecondaryOrderNumberPrintType {
    pay,
    hold,
    always,
    once;

    public static List<SecondaryOrderNumberPrintType> getList() {
        return Arrays.asList(values());
    }
}
