package com.galmelor.poslib.views;

import android.content.Context;
import android.widget.Toast;

/**
 * The library's toast; the app's BistroToast gives it its view and length per module.
 */
public class BistroLibToast extends Toast {

    public BistroLibToast(Context context) {
        super(context);
    }
}
