/*
 * Base dialog fragment for the e-menu screens that reports input inside the dialog's own window to
 * the host activity as user interaction, and restarts the host's screen saver each time the dialog
 * starts. onStart replaces the dialog window's callback with a wrapper around the dialog. Key,
 * shortcut, trackball and generic-motion events, and each touch-down, call the activity's
 * onUserInteraction before normal dispatch continues.
 */
package org.velterix.galmelor.fragments.emenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.view.WindowCallbackWrapper;

import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public class AbstractEmenuDialogFragment extends BistroDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window are dereferenced without a null check, so this needs a dialog
        // whose window exists once super.onStart has run.
        setUserInteractionEnabled(getDialog());
        getBistroActivity().restartScreenSaver();
    }


    /**
     * The dialog has its own window, so the activity does not see these events unless they are
     * forwarded here. Nothing happens once the fragment has no activity.
     */
    public void onUserInteraction() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onUserInteraction();
        }
    }

    @SuppressLint("RestrictedApi")
    public void setUserInteractionEnabled(Dialog dialog) {
        dialog.getWindow().setCallback(new WindowCallbackWrapper(dialog) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                onUserInteraction();
                // Enter still counts as interaction, but returning false without calling super
                // means the dialog's views never receive it.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return false;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                onUserInteraction();
                return super.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Only ACTION_DOWN reports interaction, so a tap or drag counts once instead of
                // once per move or up event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        onUserInteraction();
                    }
                }
                return super.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                onUserInteraction();
                return super.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                onUserInteraction();
                return super.dispatchGenericMotionEvent(event);
            }
        });
    }

    @Override
    public EmenuActivity getBistroActivity() {
        return (EmenuActivity) super.getBistroActivity();
    }
}
