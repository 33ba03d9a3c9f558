// Stand-in facade of the card-payment merchant SDK: the vendor's SDK, its sign-in and its
// merchant service are not available here, so nobody is ever logged in, no merchant is set, and
// the login, settings and checkout screens answer at once, to the caller's onActivityResult,
// with a "not available" result (no transaction).
package com.fenvevo.merchant.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * Entry point of the merchant SDK as the app uses it.
 */
public final class SumUpAPI {
    private static final String TAG = "SumUpAPI";

    private SumUpAPI() {
    }

    /** Extras of the result Intent ("tx-info" carries a checkout's TransactionInfo). */
    public static final class Response {
        public static final String RESULT_CODE = "smp-result-code";
        public static final String MESSAGE = "smp-message";

        public static final class ResultCode {
            public static final int SUCCESSFUL = 1;
            public static final int ERROR_NOT_LOGGED_IN = 4;
        }
    }

    /** The merchant account once signed in. */
    public static final class Merchant {
    }

    public static boolean isLoggedIn() {
        return false;
    }

    public static Merchant getCurrentMerchant() {
        return null;
    }

    public static void logout() {
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        notAvailable(activity, requestCode);
    }

    public static void openPaymentSettingsActivity(Activity activity, int requestCode) {
        notAvailable(activity, requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        notAvailable(activity, requestCode);
    }

    private static void notAvailable(Activity activity, int requestCode) {
        Intent data = new Intent()
            .putExtra(Response.RESULT_CODE, Response.ResultCode.ERROR_NOT_LOGGED_IN)
            .putExtra(Response.MESSAGE, "merchant service not available");
        try {
            activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                .send(Activity.RESULT_CANCELED);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "result not delivered", e);
        }
    }
}
