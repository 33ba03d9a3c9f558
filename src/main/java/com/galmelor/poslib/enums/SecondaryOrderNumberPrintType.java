package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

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
        int[] words = {R.string.settings_secondary_print_pay, R.string.settings_secondary_print_hold,
                R.string.settings_secondary_print_always, R.string.settings_secondary_print_once};
        String[] names = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            names[i] = context.getString(words[i]);
        }
        return names;
    }
}
