// Stand-in for TopSnackbar (not served by a registry): a message shown at the top of the screen
// for the given time, here as a toast placed at the top.
package com.androidadvance.topsnackbar;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class TSnackbar {
    private final Toast toast;

    private TSnackbar(Toast toast) {
        this.toast = toast;
    }

    /** @param duration in ms; up to 2 s is a short toast, longer a long one */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        Toast toast = Toast.makeText(view.getContext(), text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        return new TSnackbar(toast);
    }

    public void show() {
        toast.show();
    }
}
