/*
 * Shows the dialogs used when no recent location fix is available: a plain message, or a
 * non-cancellable dialog whose cancel and retry buttons run actions supplied by the caller.
 */
package com.fenvevo.merchant.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.Utils;

public class LocationHelper {

    /**
     * Passes the message string first and the title second to Utils.showMessage.
     */
    public static void showLocationDialog(Context context) {
        Utils.showMessage(context, context.getString(R.string.sumup_err_no_recent_geo_location_received),
                context.getString(R.string.sumup_geolocation_unavailable_title));
    }

    /**
     * The texts come from Utils.getString rather than from the given context. Back presses and
     * outside taps do not close the dialog, so the user must choose a button; a null runnable
     * makes its button just close the dialog.
     */
    public static void showLocationDialogForAffiliate(Context context, final Runnable cancelRunnable,
                                                      final Runnable retryRunnable) {
        new AlertDialog.Builder(context)
                .setTitle(Utils.getString(R.string.sumup_geolocation_unavailable_title))
                .setMessage(Utils.getString(R.string.sumup_err_no_recent_geo_location_received))
                .setNegativeButton(R.string.sumup_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (cancelRunnable != null) {
                            cancelRunnable.run();
                        }
                    }
                })
                .setPositiveButton(R.string.sumup_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the retry runs, so the retry action starts
                        // with it already gone.
                        dialog.dismiss();
                        if (retryRunnable != null) {
                            retryRunnable.run();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Always returns true; no check is made.
     */
    public static boolean hasGoogleLocationServicesAPI() {
        return true;
    }
}
