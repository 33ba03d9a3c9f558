/*
 * Reads the "dl" string extra from the given intent, and returns an empty string when the intent
 * is null.
 */
package com.fenvevo.merchant.helpers;

import android.content.Intent;

import androidx.annotation.Nullable;

public class PushHelper {

    @Nullable
    public static String retrieveDeepLink(Intent intent) {
        if (intent != null)
            return intent.getStringExtra("dl");
        else
            return "";
    }
}
