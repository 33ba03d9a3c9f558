/*
 * Accepts an external checkout request, which arrives as a VIEW URI, as one of two custom intent
 * actions, or from an in-process SDK caller. onSafeCreate normalises the parameters into the
 * shared UserModel's API information and the OrderModel singleton. onStart then validates them and
 * posts a checkout-flow request on the event bus, and CheckoutFlowResponseHandler hands a
 * successful result to the checkout page activity. Outcomes are reported by
 * createAffiliateResponseIntent in one of three ways: query parameters on a callback URL, a result
 * for startActivityForResult callers, or an intent to a named callback activity. Because that
 * state lives in singletons, clearState and onBackPressed reset it, and the mReadyToGo flag
 * decides when the reset is skipped.
 */
package com.fenvevo.merchant.api;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionInfo;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Models.kcPrice;
import com.fenvevo.merchant.Models.kcProduct;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.SendCheckoutFlowRequestEvent;
import com.fenvevo.merchant.helpers.LocationHelper;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.ProposalErrorHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.SumUpBaseActivity;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.PermissionUtils;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * First activity to be launched when starting external checkout.
 *
 * This does the initial processing and validation of input values
 * and then passes to the {@link com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity}
 * for UI.
 */
public class LoadSumUpPaymentsActivity extends SumUpBaseActivity {

    /**
     * Outside SDK mode, getCallbackType accepts only these two actions; any other action that is
     * not VIEW is rejected with IllegalArgumentException.
     */
    private static final String SUMUP_INTENT_ACTION = "com.fenvevo.payment";
    @Deprecated()
    private static final String SUMUP_INTENT_ACTION_OLD = "com.SumUp.LoadSumUpPayments";

    /**
     * In onSafeCreate, a non-SDK launch whose data does not start with this prefix is flagged as
     * old-API, which makes createAffiliateResponseIntent add the legacy response keys.
     */
    public static final String URI_NEW_PATTERN = "sumupmerchant://pay/1.0";

    /**
     * Key under which onSafeCreate stores the type chosen by getCallbackType, so that
     * populateApiInformation reads everything from the one bundle.
     */
    private static final String PARAM_CALLBACK_TYPE = "callback-type";

    private static final String PARAM_IS_STARTED_FROM_OLD_API = "isStartedFromOldApi";

    public static final String URI_OLD_URL_PATTERN = "https://";

    public static final String URI_OLD_ACTION_PATTERN = "sumup://";

    /**
     * Set to true on the login intent by startAffiliateLoginActivity.
     */
    public static final String EXTRA_AFFILIATE = "isAffiliate";

    public static final String DUPLICATE_FOREIGN_TX_ID_MESSAGE = "Duplicate foreign transaction ID.";

    public static final String TRANSACTION_SUCCESSFUL_MESSAGE = "Transaction successful.";

    public static final String TRANSACTION_FAILED_MESSAGE = "Transaction failed.";

    public static final String INVALID_AFFILIATE_KEY_MESSAGE = "Invalid affiliate key.";

    /**
     * Passed to requestMicrophonePermission and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_MICROPHONE_PERMISSION = 0;

    /**
     * The injected fields are filled by the CoreState inject call at the start of onSafeCreate and
     * must not be used before it.
     */
    @Inject
    LocationManager mLocationManager;

    @Inject
    UserModel mUserModel;

    @Inject
    ReaderLibManager mReaderLibManager;

    @Inject
    EventTracker mTracker;

    /**
     * Once true, onBackPressed skips clearing the user and order state. onStart sets it before
     * leaving for login so that the populated checkout survives the login flow, and the first back
     * press sets it so the reset runs at most once.
     */
    private boolean mReadyToGo;

    @Override
    public boolean requiresAccessToken() {
        // No access token is required, because a logged-out user is handled in onStart by sending
        // them to login instead.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to everything the base
        // activity creates.
        setTheme(R.style.SumUpThemeLegacy);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        // Injection comes first because every later step reads the injected user model.
        CoreState.Instance().inject(this);

        // A launch with neither an action nor extras returns here, leaving the API information
        // unpopulated. onStart still runs and validates whatever the shared model holds.
        if (getIntent().getAction() == null && getIntent().getExtras() == null) {
            return;
        }

        // the SDK checkout requires a logged-in user
        if (CoreState.isSDK() && !mUserModel.isLoggedIn()) {
            Log.w("User is not logged in. Cancelling process");
            // Code 8 is sent both as the activity result and as the smp-result-code extra. No
            // callback is built and no shared state is cleared, because nothing has been populated
            // yet.
            cancelCheckout(8,
                    "Log in first before opening Checkout");
            return;
        }

        Bundle params;
        // The parameters are read according to the callback type and then normalised. Any
        // IllegalArgumentException from these steps is shown as a toast, and the activity leaves
        // through onBackPressed.
        try {
            String callbackType = getCallbackType(getIntent());
            params = ApiUtils.getParametersFromIntent(getIntent(), callbackType);
            params = ApiUtils.getNormalisedParameters(params);
            // The callback type is added after normalisation, so populateApiInformation finds it
            // next to the caller's parameters.
            params.putString(PARAM_CALLBACK_TYPE, callbackType);
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }


        // For example, a non-SDK launch through a custom action has null data and is flagged as
        // old-API. A VIEW URI beginning with URI_NEW_PATTERN is not flagged.
        if (!CoreState.isSDK()
                && (getIntent().getData() == null
                || !getIntent().getData().toString().startsWith(
                URI_NEW_PATTERN))) {
            params.putBoolean(PARAM_IS_STARTED_FROM_OLD_API, true);
        }

        // The literal keys are stripped before populateApiInformation reads the bundle.
        // access-token is removed for every caller, and tip-amount is removed only outside SDK
        // mode.
        if (params.containsKey("access-token")) {
            Log.e("Removing forbidden parameter ACCESS_TOKEN for api integration");
            params.remove("access-token");
        }

        if (!CoreState.isSDK() && params.containsKey("tip-amount")) {
            Log.e("Removing forbidden parameter TIP_AMOUNT");
            params.remove("tip-amount");
        }

        populateApiInformation(params);
    }

    /**
     * Unlike cancelAffiliateCheckout, this only sets the result and finishes. It builds no
     * callback and leaves the singletons untouched.
     */
    private void cancelCheckout(int resultCode, String message) {
        Intent data = new Intent();
        data.putExtra("smp-result-code", resultCode);
        data.putExtra("smp-message", message);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Resolves the callback type in a fixed order. A VIEW action gives callback_url after the
     * version is reported and the URI is checked. Otherwise, outside SDK mode the action must
     * match one of the two constants. Finally, a caller waiting for a result gives
     * activity_for_result, and any other caller gives callback_activity.
     */
    @NonNull
    private String getCallbackType(Intent intent) {
        Uri data = intent.getData();
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            ApiUtils.reportApiVersion(mTracker, data, "uri");
            // An opaque URI has no query component that Uri's query-parameter methods can read, so
            // it is rejected before any parameters are extracted.
            if (!data.isHierarchical()) {
                throw new IllegalArgumentException("URI is not hierarchical");
            }

            return "callback_url";
        }

        // In SDK mode this action check is skipped, so any action falls through to the
        // calling-activity test.
        if (!CoreState.isSDK()) {
            if (SUMUP_INTENT_ACTION_OLD.equals(intent.getAction()) || SUMUP_INTENT_ACTION.equals(
                    intent.getAction())) {
                ApiUtils.reportApiVersion(mTracker, data, "intent");
            } else {
                throw new IllegalArgumentException(
                        "Unknown Intent Action " + intent.getAction());
            }
        }

        if (getCallingActivity() == null) {
            return "callback_activity";
        } else {
            return "activity_for_result";
        }
    }

    /**
     * Copies the bundle into the shared APIInformation and OrderModel, so it must run before
     * onStart calls validateApiInformation.
     */
    private void populateApiInformation(Bundle params) {
        UserModel.APIInformation apiInformation = mUserModel.APIInformation();

        apiInformation.setCallbackType(params.getString(PARAM_CALLBACK_TYPE, null));

        // Only the fields for the chosen type are stored. activity_for_result needs none, because
        // the reply goes through setResult.
        switch (apiInformation.getCallbackType()) {
            case "callback_url":
                apiInformation.setCallbackUrl(
                        params.getString(ApiParameter.CALLBACK_URI.canonicalName()));
                apiInformation.setCallbackUrls(
                        params.getString(ApiParameter.CALLBACK_URI_SUCCESS.canonicalName()),
                        params.getString(ApiParameter.CALLBACK_URI_FAILURE.canonicalName()));
                break;
            case "callback_activity":
                apiInformation.setCallbackActivity(
                        params.getString(ApiParameter.CALLBACK_ACTIVITY.canonicalName()));
                break;
            case "activity_for_result":
                break;
        }

        apiInformation.setIsStartedFromOldApi(params.getBoolean(PARAM_IS_STARTED_FROM_OLD_API, false));

        // The affiliate key is taken from the request only outside SDK mode. In SDK mode, whatever
        // key the user model already holds is what validation checks.
        if (!CoreState.isSDK()) {
            String affiliateKey = params.getString(ApiParameter.AFFILIATE_KEY.canonicalName());
            mUserModel.setAffiliateKey(affiliateKey);
        }


        // SDK callers are identified by the host package. Other callers use the app ID parameter,
        // and a browser launch with no ID gets "android-browser". Other types keep null, which
        // validation rejects with "No app ID provided".
        String appId;
        if (CoreState.isSDK()) {
            appId = getApplicationContext().getPackageName();
        } else {
            appId = params.getString(ApiParameter.APP_ID.canonicalName());
            // if we use browser intent but don't pass app id, add our own
            if (apiInformation.getCallbackType().equals(
                    "callback_url")) {
                if (appId == null) {
                    appId = "android-browser";
                }
            }
        }
        apiInformation.setAppId(appId);

        // The order pad is cleared before the tip and item are added, so nothing from an earlier
        // order is carried into this checkout.
        OrderModel.Instance().clearOrderPad();


        // Only a positive tip is applied; zero, a negative value or a missing value leaves the
        // order's tip unchanged.
        BigDecimal tipAmount = (BigDecimal) params.getSerializable(ApiParameter.TIP_AMOUNT.canonicalName());
        if(tipAmount != null
                && BigDecimalUtils.compareTo(tipAmount, BigDecimal.ZERO) > 0) {
            OrderModel.Instance().setTipAmount(tipAmount);
        }


        // A positive amount becomes one custom item. Otherwise the order stays empty and
        // getErrorMessageForApiInformation fails with the amount message, because the count is 0.
        BigDecimal amount = (BigDecimal) params.getSerializable(ApiParameter.AMOUNT.canonicalName());
        if (amount != null && BigDecimalUtils.compareTo(amount, BigDecimal.ZERO) > 0) {
            addProductToOrderModel(params.getString(ApiParameter.TITLE.canonicalName()), amount);
        }


        // Bundle.getBoolean returns false when the key is absent, so the success screen is shown
        // by default.
        OrderModel.Instance()
                .setSkipSuccessScreen(params.getBoolean(ApiParameter.SKIP_SUCCESS_SCREEN.canonicalName()));

        // Uppercasing with an English locale turns "eur" into "EUR" on every device, whatever its
        // default locale's case rules are.
        String currencyCode = params.getString(ApiParameter.CURRENCY.canonicalName());
        if(currencyCode != null) {
            currencyCode = currencyCode.toUpperCase(Locale.ENGLISH);
        }
        apiInformation.setCurrency(currencyCode);

        apiInformation.setReceiptEmailAddress(params.getString(ApiParameter.RECEIPT_EMAIL.canonicalName()));
        apiInformation.setReceiptPhoneNumber(params.getString(ApiParameter.RECEIPT_PHONE.canonicalName()));

        // Additional info is used only when it is a Map; values of any other type are ignored.
        Object additionalInfo = params.getSerializable(ApiParameter.ADDITIONAL_INFO.canonicalName());
        if (additionalInfo != null && additionalInfo instanceof Map){
            apiInformation.addAdditionalInfo((Map)additionalInfo);
        }

        apiInformation.setForeignTransactionId(
                params.getString(ApiParameter.FOREIGN_TRANSACTION_ID.canonicalName()));
    }

    /**
     * A null or empty title is replaced with the localised custom-item hint. The amount is stored
     * as the item's net price in the backend's high-precision format.
     */
    private void addProductToOrderModel(String title, BigDecimal amount) {
        title = TextUtils.isEmpty(title)
                ? getString(R.string.sumup_l10n_order_hint_custom_item)
                : title;
        kcProduct product = new kcProduct();
        product.setIsCustomItem(true);
        product.setTitle(title);

        kcPrice price = new kcPrice();
        price.setNet(BackendMoneyFormatUtils.formatAmountToHighPrecision(amount));

        product.addPrice(price);
        OrderModel.Instance().addOrderItem(product, 0);
    }

    /**
     * There are three outcomes. A logged-out user is sent to login, a valid request is sent to the
     * server, and an invalid one leaves.
     */
    @Override
    public void onStart() {
        super.onStart();

        // mReadyToGo is set before onBackPressed so that the populated checkout is kept for the
        // login activity, which was started with FLAG_ACTIVITY_FORWARD_RESULT.
        if (!mUserModel.isLoggedIn()) {
            startAffiliateLoginActivity();
            mReadyToGo = true;
            onBackPressed();
        } else if (validateApiInformation()) {
            // Scanning starts before the request and is stopped again in onPause.
            mLocationManager.startLocationScanning();
            sendCheckoutRequest();
        } else {
            onBackPressed();
        }
    }

    /**
     * Handles the microphone request made by sendCheckoutRequest or by the explanation dialog. A
     * grant retries the send; a denial either reports code 7 or shows the explanation, depending
     * on the feature flag.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MICROPHONE_PERMISSION: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendCheckoutRequest();
                } else {
                    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                        sendAffiliateResponse(this, 7,
                                "Microphone permission was denied", false);
                        PermissionUtils.setCanAskPermission(
                                this, Manifest.permission.RECORD_AUDIO);
                        return;
                    }
                    showMicrophonePermissionExplanation();
                }
            }
        }
    }

    /**
     * The callback check runs first and only shows a toast, since no reply can be delivered to an
     * unusable callback. Field errors are then sent back with code 4. Only a full pass sets the
     * populated flag that onBackPressed and onError rely on.
     */
    private boolean validateApiInformation() {
        UserModel.APIInformation apiInformation = mUserModel.APIInformation();

        //do some further processing and validation of input data
        if (!isCallbackValidForType(apiInformation)) {
            return false;
        }


        String currencyError = getErrorMessageForApiInformation(
                mUserModel.APIInformation(), mUserModel.getAffiliateKey());
        if (currencyError != null) {
            cancelAffiliateCheckout(4, currencyError);
            return false;
        }

        apiInformation.setApiInformationPopulated(true);
        return true;
    }

    /**
     * Returns the first failing check in the order written, or null when every check passes. For
     * example, with a key, an app ID and currency "eur" against a merchant currency "EUR",
     * equalsIgnoreCase passes, and an empty order still yields "Valid amount to charge was not
     * provided".
     */
    private static String
    getErrorMessageForApiInformation(
            UserModel.APIInformation apiInformation, String affiliateKey) {
        String message = null;
        if (affiliateKey == null) {
            message = "No affiliate key provided";
        } else if (apiInformation.getAppId() == null) {
            message = "No app ID provided";
        } else if (apiInformation.getCurrency() == null) {
            message = "No currency provided";
        } else if (!OrderModel.Instance().getCurrency()
                .equalsIgnoreCase(apiInformation.getCurrency())) {
            message = "Currency provided doesn't match merchant currency.";
        } else if (OrderModel.Instance().getCount() == 0) {
            message = "Valid amount to charge was not provided";
        }
        return message;
    }

    /**
     * The callback_url type passes if the generic URL resolves, or if both the success and failure
     * URLs resolve. For example, a request with only a success URL is rejected.
     * activity_for_result is never rejected here.
     */
    public boolean isCallbackValidForType(UserModel.APIInformation apiInformation) {
        switch (apiInformation.getCallbackType()) {
            case "activity_for_result":
                break;
            case "callback_activity":
                if (!ApiUtils.isCallbackActivityValid(this,
                        apiInformation.getCallbackActivity())) {
                    Toast.makeText(this, String.format("Activity not found for action: %s",
                            apiInformation.getCallbackActivity()), Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case "callback_url":
                if (!ApiUtils.isCallbackURLValid(this, apiInformation.getCallbackUrl())
                        && !(
                        ApiUtils.isCallbackURLValid(this,
                                apiInformation.getCallbackUrlForSuccess())
                                && ApiUtils.isCallbackURLValid(this,
                                apiInformation.getCallbackUrlForFailure()))) {
                    Log.e("Callback url could not be resolved");
                    Toast.makeText(this, "Callback url could not be resolved", Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to LoginActivity, so a
     * caller waiting for a result hears from the login flow instead.
     */
    private void startAffiliateLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(EXTRA_AFFILIATE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    /**
     * On the first call, and only if validation marked the API information populated, the user
     * model and order pad are reset. Later calls, or calls after mReadyToGo was set elsewhere, go
     * straight to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (!mReadyToGo) {
            mReadyToGo = true;
            if (isApiInformationPopulated()) {
                mUserModel.reset();
                OrderModel.Instance().clearOrderPad();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocationManager.endLocationScanning();
    }

    private boolean isApiInformationPopulated() {
        return mUserModel.APIInformation().isApiInformationPopulated();
    }

    /**
     * A caller waiting for a result receives the intent through setResult; otherwise the intent is
     * started so that it reaches the callback URL or activity. The intent is built before
     * clearState, because createAffiliateResponseIntent reads the API information and transaction
     * that clearState clears.
     */
    public static void sendAffiliateResponse(Activity activity, int resultCode, String responseMessage,
            boolean receiptSent) {
        Intent data = createAffiliateResponseIntent(resultCode, responseMessage, receiptSent);
        if (activity.getCallingActivity() != null) {
            activity.setResult(resultCode, data);
        } else {
            activity.startActivity(data);
        }

        clearState();

        LoginActivity.finishStatic();

        activity.finish();
    }

    /**
     * Reports a failure from this activity. It leaves through onBackPressed rather than a plain
     * finish, and builds the intent before clearState for the same reason as
     * sendAffiliateResponse.
     */
    private void cancelAffiliateCheckout(int resultCode, String responseMessage) {
        Intent data = createAffiliateResponseIntent(resultCode, responseMessage, false);
        if (getCallingActivity() != null) {
            setResult(resultCode, data);
        } else {
            startActivity(data);
        }

        clearState();
        onBackPressed();

        LoginActivity.finishStatic();
    }

    /**
     * Resets the three singletons that a checkout fills: the order pad, the API information, and
     * the hot-plug listener that sendCheckoutRequest may have installed.
     */
    private static void clearState() {
        OrderModel.Instance().clearOrderPad();
        CoreState.Instance().get(UserModel.class).clearAPIInformation();
        CoreState.Instance().get(ReaderLibManager.class).clearHotPlugListener();
    }

    /**
     * Only result code 1 counts as success. The transaction code and info are read from the order
     * model when a transaction exists, and are null otherwise.
     */
    private static Intent createAffiliateResponseIntent(int resultCode, String responseMessage,
            boolean receiptSent) {
        UserModel.APIInformation apiInformation = CoreState.Instance().get(UserModel.class).APIInformation();

        boolean success = resultCode == 1;

        String txCode = OrderModel.Instance().getTransaction() != null
                ? OrderModel.Instance().getTransaction().getTxCode()
                : null;

        TransactionInfo txInfo = OrderModel.Instance().getTransaction() != null
                ? OrderModel.Instance().getTransaction().getTxInfo()
                : null;

        // Both other callback types take the else branch. For activity_for_result, the returned
        // intent serves only as result data.
        if (apiInformation.getCallbackType()
                .equals("callback_url")) {

            // prefer the generic callback URL, otherwise the one matching the outcome
            String callback = !TextUtils.isEmpty(apiInformation.getCallbackUrl())
                    ? apiInformation.getCallbackUrl()
                    : success
                            ? apiInformation.getCallbackUrlForSuccess()
                            : apiInformation.getCallbackUrlForFailure();

            // The callback URL keeps its existing query, and each appendQueryParameter call adds
            // an encoded pair. For example, code 2 with the message "Transaction failed." adds
            // smp-status=failed, smp-failure-cause=transaction-failed, the message, and
            // smp-receipt-sent=false.
            Uri parsedUri = Uri.parse(callback);
            Uri.Builder builder = parsedUri.buildUpon();

            String status = success ? "success" : "failed";
            builder.appendQueryParameter("smp-status", status);

            String failureCause = null;
            // Codes without a case, such as 1 or 6, add no smp-failure-cause parameter.
            switch (resultCode) {
                case 2:
                    failureCause = "transaction-failed";
                    break;
                case 5:
                    failureCause = "invalid-token";
                    break;
                case 4:
                    failureCause = "invalid-param";
                    break;
                case 3:
                    failureCause = "geolocation-required";
                    break;
            }
            if (failureCause != null) {
                builder.appendQueryParameter(
                        "smp-failure-cause", failureCause);
            }

            builder.appendQueryParameter("smp-message", responseMessage);
            builder.appendQueryParameter("smp-receipt-sent",
                    receiptSent ? "true" : "false");
            // The transaction code is added only when it is non-empty, and the old-API key is
            // added only alongside it.
            if (!TextUtils.isEmpty(txCode)) {
                builder.appendQueryParameter("smp-tx-code", txCode);
                if(apiInformation.isStartedFromOldApi()) {
                    // legacy key for clients of the old API
                    builder.appendQueryParameter("tx-code", txCode);
                }
            }
            if (!TextUtils.isEmpty(apiInformation.getForeignTransactionId())) {
                builder.appendQueryParameter("foreign-tx-id",
                        apiInformation.getForeignTransactionId());
            }
            return new Intent(Intent.ACTION_VIEW, builder.build());
        } else {
            // The callback activity's name is used as the intent action. Every smp- extra is
            // mirrored under its legacy key only when the request was flagged as old-API.
            Intent returnDataIntent = new Intent(apiInformation.getCallbackActivity());
            returnDataIntent.putExtra("smp-message", responseMessage);
            if(apiInformation.isStartedFromOldApi()) {
                // old API clients also get the legacy key for the message
                returnDataIntent.putExtra("Response", responseMessage);
            }

            returnDataIntent.putExtra("smp-result-code", resultCode);
            if(apiInformation.isStartedFromOldApi()) {
                // old API clients also get the legacy key for the result code
                returnDataIntent.putExtra("Result", resultCode);
            }

            returnDataIntent.putExtra("smp-receipt-sent", receiptSent);
            if(apiInformation.isStartedFromOldApi()) {
                // old API clients also get the legacy key for receipt sent
                returnDataIntent.putExtra("ReceiptSend", receiptSent);
            }
            if (!TextUtils.isEmpty(txCode)) {
                returnDataIntent.putExtra("smp-tx-code", txCode);
                if(apiInformation.isStartedFromOldApi()) {
                    // old API clients also get the legacy key for the transaction code
                    returnDataIntent.putExtra("transactionCode", txCode);
                }
            }

            // Transaction info is attached only for SDK callers, and only when a transaction
            // exists.
            if(CoreState.isSDK() && txInfo != null) {
                returnDataIntent.putExtra("tx-info", txInfo);
            }

            if (!TextUtils.isEmpty(apiInformation.getForeignTransactionId())) {
                returnDataIntent.putExtra("foreign-tx-id",
                        apiInformation.getForeignTransactionId());
            }
            return returnDataIntent;
        }
    }

    /**
     * Only request code 10 is handled. RESULT_OK retries the request. RESULT_CANCELED shows a
     * dialog whose first action reports code 3 with the geolocation message and whose second
     * retries. Any other result code throws.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        sendCheckoutRequest();
                        break;
                    case Activity.RESULT_CANCELED:
                        LocationHelper.showLocationDialogForAffiliate(this, new Runnable() {
                            @Override
                            public void run() {
                                sendAffiliateResponse(LoadSumUpPaymentsActivity.this,
                                        3,
                                        CoreState.Instance().getContext().getString(
                                                R.string.sumup_geolocation_unavailable_title),
                                        false);
                                finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                sendCheckoutRequest();
                            }
                        });
                        break;
                    default:
                        throw new IllegalStateException("Invalid result code = " + resultCode);
                }
                break;
        }
    }

    /**
     * Readers that need the microphone are checked first. When the permission is missing, this
     * returns after requesting it, and onRequestPermissionsResult calls back here once it is
     * granted. The hot-plug listener is installed only for those readers and is removed by
     * clearState.
     */
    private void sendCheckoutRequest() {

        if (CoreState.isChipSigReaderSelected()
                || CoreState.isPinPlusGmxAudioSelected()) {
            if (!PermissionUtils.hasMicrophonePermission(this)) {
                PermissionUtils.requestMicrophonePermission(this, REQUEST_MICROPHONE_PERMISSION);
                return;
            }

            mReaderLibManager.installHotPlugListener();
        }

        // The dialog is made non-cancelable and handed to the response handler through its super
        // constructor, so the user cannot dismiss it while the request is pending.
        Dialog progressDialog =
                ProgressDialogHelper.getProcessingDialog(LoadSumUpPaymentsActivity.this);
        progressDialog.setCancelable(false);
        CoreState.getBus().post(new SendCheckoutFlowRequestEvent(
                new CheckoutFlowResponseHandler(progressDialog), this));
    }

    /**
     * Receives the result of the request posted by sendCheckoutRequest.
     */
    public class CheckoutFlowResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

        public CheckoutFlowResponseHandler(Dialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public void onSuccess(rpcEvent event) {
            // The server's JSON is passed to the checkout page with FLAG_ACTIVITY_FORWARD_RESULT,
            // so that page's result reaches the original caller after this activity finishes.
            Intent intent = new Intent(LoadSumUpPaymentsActivity.this,
                    CheckoutAPIDrivenPageActivity.class);
            intent.putExtra("json_data", event.getResultString());
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            LoadSumUpPaymentsActivity.this.startActivity(intent);
            LoadSumUpPaymentsActivity.this.finish();
        }

        @Override
        public void onError(rpcEvent event) {
            com.fenvevo.merchant.serverdriven.model.Error error = event.getError();

            // If the API information is not marked populated, the error is dropped and no response
            // is sent.
            if(!LoadSumUpPaymentsActivity.this.isApiInformationPopulated()) {
                return;
            }

            // Outside SDK mode, an error that carries a proposal is handed to ProposalErrorHelper,
            // and the checkout is not cancelled.
            if(!CoreState.isSDK() && error.hasProposal()) {
                ProposalErrorHelper.handleProposal(LoadSumUpPaymentsActivity.this, error.getData().getProposal());
                return;
            }

            // An IO error is reported with code 6, and any other error with code 2.
            int smpResultCode = event.isIOError()
                    ? 6
                    : 2;
            LoadSumUpPaymentsActivity.this.cancelAffiliateCheckout(smpResultCode, error.getMessage());
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
            // The default error message is suppressed whenever the error carries a proposal.
            com.fenvevo.merchant.serverdriven.model.Error error = event.getError();
            if(!error.hasProposal()) {
                super.showErrorMessage(event);
            }
        }
    }

    /**
     * If a rationale may be shown, the positive button asks for the permission again; if not, it
     * opens the app settings instead. Cancel reports code 7. The dialog is not cancelable, so one
     * of the two buttons must be chosen.
     */
    private void showMicrophonePermissionExplanation() {
        final boolean canShowExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO);

        new AlertDialog.Builder(this)
                .setMessage(R.string.sumup_microphone_permission_request_text)
                .setPositiveButton(canShowExplanation ? R.string.sumup_btn_ok : R.string.sumup_app_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (canShowExplanation) {
                            PermissionUtils.requestMicrophonePermission(
                                    LoadSumUpPaymentsActivity.this, REQUEST_MICROPHONE_PERMISSION);
                        } else {
                            PermissionUtils.startSettingsActivity(LoadSumUpPaymentsActivity.this);
                        }
                    }
                })
                .setNeutralButton(R.string.sumup_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAffiliateResponse(
                                LoadSumUpPaymentsActivity.this,
                                7,
                                "Microphone permission was denied",
                                false);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
