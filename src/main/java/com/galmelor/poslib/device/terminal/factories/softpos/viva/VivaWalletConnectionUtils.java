package com.galmelor.poslib.device.terminal.factories.softpos.viva;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import org.json.JSONObject;

public class VivaWalletConnectionUtils {
    public static final String TAG = VivaWalletConnectionUtils.class.getName();
    /**
     * Base URI that every request builder in this class starts from, before adding its query
     * parameters.
     */
    private static final String VIVA_SCHEME = "vivapayclient://pay/v1";

    /**
     * Chosen by getCallbackScheme and sent as "<scheme>://vivaresult" in the callback parameter,
     * so the result is routed back to this app.
     */
    private static final String GALMELOR_CALLBACK_SCHEME = "posbistroscheme";
    private static final String GALMELOR_KIOSK_SCHEME = "posemenuscheme";

    public static boolean isSetModeConfigured;

    /**
     * Kiosk and table builds (isPOSkiosk or isPOStable) get the kiosk scheme, and every other
     * build gets the default callback scheme.
     */
    public static String getCallbackScheme(POSlibApp app) {
        if (app.isPOSkiosk() || app.isPOStable()) {
            return GALMELOR_KIOSK_SCHEME;
        }

        return GALMELOR_CALLBACK_SCHEME;
    }

    public static String getScheme() {
        return VIVA_SCHEME;
    }

    /**
     * Only the exact lower-case "success" maps to TerminalStatus.ok. Null, "SUCCESS" or any other
     * value maps to error.
     */
    public static String toTerminalStatus(String status) {
        if ("success".equals(status)) {
            return TerminalStatus.ok.name();
        } else {
            return TerminalStatus.error.name();
        }
    }

    /**
     * The mode is written as a decimal string, so mode 2 becomes "mode=2". Like the other
     * builders, this adds no merchantKey, appId or callback; startTransaction appends those.
     */
    public static Uri getModeRequest(int mode) {
        return Uri.parse(VIVA_SCHEME)
                .buildUpon()
                .appendQueryParameter("action", "setMode")
                .appendQueryParameter("pin", "YOUR_SET_MODE_PIN")
                .appendQueryParameter("mode", String.valueOf(mode))
                .build();
    }

    /**
     * Reads back the fields that parseResponse filled from the sale result: transactionCode
     * becomes referenceNumber, transactionAuthCode becomes orderCode, and aid becomes
     * shortOrderCode.
     */
    public static Uri getCancelUri(Payment payment) {
        return Uri.parse(VIVA_SCHEME)
                .buildUpon()
                .appendQueryParameter("action", "cancel")
                .appendQueryParameter("referenceNumber", payment.getTransactionCode())
                .appendQueryParameter("orderCode", payment.getTransactionAuthCode())
                .appendQueryParameter("shortOrderCode", payment.getAid())
                .appendQueryParameter("show_receipt", String.valueOf(true))
                .appendQueryParameter("show_transaction_result", String.valueOf(true))
                .appendQueryParameter("show_rating", String.valueOf(true))
                .build();
    }

    public static Uri getAbortUri() {
        //abort
        return Uri.parse(VIVA_SCHEME)
                .buildUpon()
                .appendQueryParameter("action", "abort")
                .build();
    }

    public static Uri getBatchUri() {
        //batch
        return Uri.parse(VIVA_SCHEME)
                .buildUpon()
                .appendQueryParameter("action", "batch")
                .appendQueryParameter("command","close")
                .build();
    }

    /**
     * Amounts go out in hundredths: each value is multiplied by 100, passed through PBLUtils.round
     * and cast to int, so an amount of 12.50 becomes "1250". The cast truncates anything past int
     * range.
     */
    public static Uri getSaleUri(double amount, double cb, String transactionId) {
        return Uri.parse(VIVA_SCHEME)
                .buildUpon()
                .appendQueryParameter("action", "sale")
                .appendQueryParameter("amount", String.valueOf((int)PBLUtils.round(amount * 100)))
                .appendQueryParameter("tipAmount", String.valueOf((int)PBLUtils.round(cb * 100)))
                .appendQueryParameter("clientTransactionId", transactionId)
                .appendQueryParameter("show_receipt", String.valueOf(true))
                .appendQueryParameter("show_transaction_result", String.valueOf(true))
                .appendQueryParameter("show_rating", String.valueOf(true))
                .build();
    }

    /**
     * The credential is only checked for null and is never put into the URI. A missing credential
     * shows the device_not_supported toast and nothing is launched.
     */
    public static void startTransaction(POSlibApp app, Uri uri) {
        try {
            MerchantCredential credential = MerchantCredential.getVivaSoftPosCredential();
            if (credential != null) {
                // Copies the caller's URI and appends the app package name and the callback URI,
                // keeping all query parameters already present.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri
                        .buildUpon()
                        .appendQueryParameter("merchantKey", "test123")
                        .appendQueryParameter("appId", app.getPackageName())
                        .appendQueryParameter("callback", VivaWalletConnectionUtils.getCallbackScheme(app) + "://vivaresult")
                        .build());

                // setFlags replaces all flags, so it has to come before addFlags or the
                // exclude-from-recents flag would be wiped. NEW_TASK is needed when the context is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                app.startActivity(intent);
            } else {
                app.showToast(R.string.device_not_supported, 2);
            }
        } catch (Exception e) {
            // Also catches ActivityNotFoundException, which startActivity throws when no installed
            // app handles the scheme. The user sees the same toast as for a missing credential,
            // and the stack trace is logged.
            app.showToast(R.string.device_not_supported, 2);
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Needs both a credential and its merchant response. If either is null, a toast is shown
     * instead. The sale parameters match getSaleUri, with the ISV_ fields from the response added.
     */
    public static void startSaleTransaction(POSlibApp app, double amount, double cb, String transactionId) {
        try {
            MerchantCredential credential = MerchantCredential.getVivaSoftPosCredential();
            if (credential != null) {
                MerchantCredential.VivaSoftPosMerchantResponse response = credential.getVivaSoftPosMerchantResponse();
                if (response != null) {
                    // Unlike the amount parameter, the amount here is not scaled by 100 first.
                    // With percent 0.5, amount 40.0 and fee 10, the result is round(20.0) + 10 =
                    // 30, which is sent as ISV_amount "30".
                    int totalAmount = (int) PBLUtils.round(response.getPercent() * amount) + response.getFee();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(VIVA_SCHEME)
                                    .buildUpon()
                                    .appendQueryParameter("action", "sale")
                                    .appendQueryParameter("amount", String.valueOf((int)PBLUtils.round(amount * 100)))
                                    .appendQueryParameter("tipAmount", String.valueOf((int)PBLUtils.round(cb * 100)))
                                    .appendQueryParameter("clientTransactionId", transactionId)
                                    .appendQueryParameter("show_receipt", String.valueOf(true))
                                    .appendQueryParameter("show_transaction_result", String.valueOf(true))
                                    .appendQueryParameter("show_rating", String.valueOf(true))
                                    .appendQueryParameter("merchantKey", "test123")
                                    .appendQueryParameter("appId", app.getPackageName())
                                    .appendQueryParameter("ISV_amount", String.valueOf(totalAmount))
                                    .appendQueryParameter("ISV_clientId", response.getClientId())
                                    .appendQueryParameter("ISV_clientSecret", response.getClientSecret())
                                    .appendQueryParameter("ISV_sourceCode", response.getSourceCode())
                                    .appendQueryParameter("callback", VivaWalletConnectionUtils.getCallbackScheme(app) + "://vivaresult")
                                    .build());

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    app.startActivity(intent);
                } else {
                    app.showToast(R.string.device_not_supported, 2);
                }

            } else {
                app.showToast(R.string.device_not_supported, 2);
            }

        } catch (Exception e) {
            app.showToast(R.string.device_not_supported, 2);
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Any missing query parameter is stored as null. The currency code comes from the caller,
     * because the URI carries none.
     */
    public static PaymentTerminalInfo parseResponse(Uri uri, String currencyCode) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.VivaWalletSoftPos);

        paymentTerminalInfo.setPosid(uri.getQueryParameter("tid"));
        paymentTerminalInfo.setMid(uri.getQueryParameter("ISV_sourceCode"));
        // Only "success" gives ok; any other status, including an absent one, is recorded as
        // error.
        paymentTerminalInfo.setTransactionStatus(VivaWalletConnectionUtils.toTerminalStatus(uri.getQueryParameter("status")));
        paymentTerminalInfo.setCurrencyCode(currencyCode);
        paymentTerminalInfo.setAuthCode(uri.getQueryParameter("authorisationCode"));
        paymentTerminalInfo.setTransactionCode(uri.getQueryParameter("referenceNumber"));
        paymentTerminalInfo.setTransactionAuthCode(uri.getQueryParameter("orderCode"));
        paymentTerminalInfo.setAid(uri.getQueryParameter("shortOrderCode"));
        paymentTerminalInfo.setMerchantName(uri.getQueryParameter("ISV_clientId"));
        paymentTerminalInfo.setPan(uri.getQueryParameter("accountNumber"));
        // The transaction date is the time this method runs, from PBLDateUtils.getDate(), and is
        // not read from the URI.
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());

        // Converts hundredths back to units, so "1250" becomes 12.5. These parses sit outside the
        // try, so a non-numeric amount throws NumberFormatException out of this method.
        if (uri.getQueryParameter("amount") != null) {
            paymentTerminalInfo.setAmount(PBLUtils.round((double)Integer.parseInt(uri.getQueryParameter("amount")) / 100D));
        }
        if (uri.getQueryParameter("tipAmount") != null) {
            paymentTerminalInfo.setTip(PBLUtils.round((double)Integer.parseInt(uri.getQueryParameter("tipAmount")) / 100D));
        }

        // Repeats the key values as a JSON string in extraInfo, always with transaction type SALE.
        // A failure here is logged, and extraInfo stays unset while the other fields are kept.
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("transaction_type", PaymentTerminalTransactionType.SALE);
            jsObj.put("merchant_id", uri.getQueryParameter("ISV_sourceCode"));
            jsObj.put("pos_id", uri.getQueryParameter("tid"));
            jsObj.put("PAN", uri.getQueryParameter("accountNumber"));

            if (uri.getQueryParameter("amount") != null) {
                jsObj.put("transaction_amount", PBLUtils.round((double) Integer.parseInt(uri.getQueryParameter("amount")) / 100D));
            }
            if (uri.getQueryParameter("tipAmount") != null) {
                jsObj.put("tip", PBLUtils.round((double) Integer.parseInt(uri.getQueryParameter("tipAmount")) / 100D));
            }
            jsObj.put("transaction_currency", currencyCode);

            paymentTerminalInfo.setExtraInfo(jsObj.toString());
        } catch (Exception ex) {
            Log.e(VivaWalletConnectionUtils.class.getSimpleName(), ex.toString(), ex);
        }

        return paymentTerminalInfo;
    }

}
