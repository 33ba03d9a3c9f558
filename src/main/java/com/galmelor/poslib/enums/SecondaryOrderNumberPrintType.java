package com.galmelor.poslib.enums;

import android.content.Context;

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

    /**
     * The choices of the settings spinner, in the order of the constants (the spinner's position
     * is the stored index).
     */
    public static String[] getList(Context context) {
        SecondaryOrderNumberPrintType[] types = values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }
        return names;
    }
}
