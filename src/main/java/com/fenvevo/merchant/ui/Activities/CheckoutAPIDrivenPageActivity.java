/*
 * Runs a checkout whose screens are defined by JSON from the server. FlowState builds screen
 * definitions from the launch intent's JSON extra, and later from results arriving on the event
 * bus, and turns each screen reference into a fragment shown under a single tag. Static screens
 * are either shown as fragments or started as separate activities. Event bus subscribers drive
 * navigation: screen directives, completed transactions, order updates and SMS requests. They are
 * registered only between onResume and onPause. A finished transaction either shows a success or
 * failure fragment or feeds the returned screens back into FlowState, and then records checkout
 * timing. A feature flag picks one of two layouts, and only the views of the chosen layout are
 * looked up and updated.
 */
package com.fenvevo.merchant.ui.Activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.OrderUpdatedEvent;
import com.fenvevo.merchant.events.ScreenErrorEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.events.ShowCheckoutStaticScreenEvent;
import com.fenvevo.merchant.events.ShowSendSmsScreenEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Fragments.CashCheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.CheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.ChoosePaymentTypeFragment;
import com.fenvevo.merchant.ui.Fragments.ReadCardFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;
import com.fenvevo.merchant.ui.Fragments.TxSuccessFragment;
import com.fenvevo.merchant.ui.Interfaces.CheckoutScreenTitleChangeListener;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;
import com.fenvevo.merchant.util.ToolbarCheckoutUtil;

import icepick.Icepick;
import icepick.State;

import java.math.BigDecimal;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckoutAPIDrivenPageActivity extends SumUpBaseActivity implements CheckoutScreenTitleChangeListener {
    /**
     * Request code for SendSmsActivity; its result is handed straight to the fragment currently
     * under FRAGMENT_TAG.
     */
    public static final int REQUEST_SEND_SMS = 4;

    /**
     * These screen names serve as tracking names, and are also searched for as plain substrings in
     * result JSON to infer a status that arrived as UNKNOWN.
     */
    private static final String SCREEN_NAME_TX_FAILURE = "failed_transaction_screen";
    private static final String SCREEN_NAME_TX_SUCCESS = "successful_receipt_screen";
    public static final String EXTRA_JSON_DATA = "json_data";
    public static final String EXTRA_PART_OF_CHECKOUT = "part_of_checkout";
    /**
     * Every checkout fragment is shown under this one tag, so the lifecycle, back and result
     * handlers find the current screen through it.
     */
    static final String FRAGMENT_TAG = "checkout";

    /**
     * Saved and restored by Icepick. A non-null value after restore means the flow already exists,
     * and onSafeCreate then skips building and opening the first screen.
     */
    @State
    FlowState mFlowState;
    private TextView mTotalAmountTv;

    private View mTotalBarView;
    private View mTipBarView;
    private TextView mTipLabelTv;
    /**
     * Set in onPause when the card-reading screen was showing. onResume consumes it to re-query
     * the transaction status if the flow has since moved to a failure screen.
     */
    private boolean mWentToBackgroundDuringPayment;

    @Inject
    ReaderLibManager mReaderLibManager;

    @Inject
    UserModel mUserModel;

    @Inject
    EventTracker mTracker;

    @Inject
    LocationManager mLocationManager;
    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mItemsAmountTv;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        // Injection must come first because mUserModel and mReaderLibManager are used immediately
        // below.
        CoreState.Instance().inject(this);

        // Without a logged-in user the activity closes before any layout or flow state is created.
        if (!mUserModel.isLoggedIn()) {
            finish();
            return;
        }

        // For an affiliate transaction with the PIN Plus reader selected but not ready to
        // transmit, the device is woken before the first screen appears.
        if (mUserModel.isAffiliateTransaction() &&
                CoreState.isPinPlusSelected() &&
                !mReaderLibManager.isReadyToTransmit()) {
            mReaderLibManager.cleanAndWakePinPlusDevice();
        }

        // Clears server transaction details from any earlier checkout on the shared order
        // singleton.
        OrderModel.Instance().resetServerTransactionDetails();
        // Restoring must happen before the null check on mFlowState below, or a recreated activity
        // would rebuild the flow from the intent.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // The layout chosen here must match the flag branch in findViews, since each branch looks
        // up ids that exist only in its own layout.
        setContentView(FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")
                ? R.layout.activity_checkout : R.layout.activity_checkout_legacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Points the shared checkout flow controller at the TRIANGLE API, the same API used for
        // the cash checkout directive.
        CoreState.Instance().getCheckoutFlowController().setApi(Directive.Api.TRIANGLE);

        // A null screen reference (no extra, or JSON that failed to parse) still reaches
        // openScreen; canSkipSuccessScreen rejects it, and getScreen's result decides whether the
        // error path runs.
        if (mFlowState == null) {
            mFlowState = new FlowState();
            String screenRef = fillScreenWithData(getIntent().getExtras());
            // The first screen is not put on the back stack, so pressing back from it leaves the
            // activity.
            openScreen(screenRef, false);
        }
        // Views are looked up only after the first screen opens. This works because openScreen
        // returns before setScreenTitle when the flag is on, and with the flag off setScreenTitle
        // never reads mTitle.
        findViews();
        updateTotalBar();
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            initToolbar();
        }
    }

    /**
     * True only when the reference is non-null, a transaction exists with a non-null true result,
     * the screen data is marked skippable and the order asks to skip. The null checks come before
     * the Boolean result is unboxed, and getScreenData runs only once the reference is known to be
     * non-null.
     */
    private boolean canSkipSuccessScreen(String screenRef) {
        return screenRef != null &&
                OrderModel.Instance().getTransaction() != null &&
                OrderModel.Instance().getTransaction().getTxResult() != null &&
                OrderModel.Instance().getTransaction().getTxResult() &&
                mFlowState.getScreenData(screenRef).isSkippable() &&
                OrderModel.Instance().skipSuccessScreen();
    }

    /**
     * Only an UNKNOWN status is changed, and success is tested first. For example, UNKNOWN with
     * JSON containing "successful_receipt_screen" becomes SUCCESSFUL, and JSON holding both names
     * also becomes SUCCESSFUL. FAILED or SUCCESSFUL input is returned as it is. When the status is
     * UNKNOWN, resultJson must be non-null.
     */
    private static TransactionStatus determineTransactionStatusForScreens(TransactionStatus status,
                                                                         String resultJson) {
        if (status == TransactionStatus.UNKNOWN) {
            if (resultJson.contains(SCREEN_NAME_TX_SUCCESS)) {
                status = TransactionStatus.SUCCESSFUL;
            } else if (resultJson.contains(SCREEN_NAME_TX_FAILURE)) {
                status = TransactionStatus.FAILED;
            }
        }
        return status;
    }

    /**
     * Returns the reference FlowState gives for the newly created screens, or null when extras or
     * the key are missing or parsing throws. A parse failure is logged, not rethrown.
     */
    @Nullable
    private String fillScreenWithData(Bundle extras) {
        String screenRef = null;
        if (extras != null && extras.containsKey(EXTRA_JSON_DATA)) {
            try {
                String jsonData = extras.getString(EXTRA_JSON_DATA);
                screenRef = mFlowState.createScreens(jsonData);
            } catch (JsonParsingException e) {
                Log.e("Error parsing json response", e);
            }
        }
        return screenRef;
    }

    /**
     * Only the views of the active layout are assigned, and the other layout's fields stay null.
     * That is why the tip and title methods check the flag before touching them.
     */
    private void findViews() {
        mTotalAmountTv = findViewById(R.id.right_label);
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mToolbar = findViewById(R.id.checkout_toolbar);
            mTitle = findViewById(R.id.checkout_title);
            mTotalAmountTv = findViewById(R.id.checkout_total_amount);
            mItemsAmountTv = findViewById(R.id.checkout_items_amount);
        } else {
            mTotalAmountTv = findViewById(R.id.right_label);
            mTotalBarView = findViewById(R.id.order_total_bar);
            mTipLabelTv = (TextView) mTotalBarView.findViewById(R.id.tip_label);
            mTipBarView = findViewById(R.id.tip_bar);
        }
    }

    private String getFormattedTipAmount() {
        return LocalMoneyFormatUtils.formatAmount(getTipAmount(), OrderModel.Instance().getCurrency());
    }

    /**
     * Produces the formatted total followed by a space and the localized "including tip" hint that
     * carries the formatted tip amount.
     */
    private String getFormattedTotalWithTipText() {
        String tipString = getString(R.string.sumup_tipping_signature_including_tip_hint, getFormattedTipAmount());
        return ToolbarCheckoutUtil.getFormattedTotalText() + " " + tipString;
    }

    private BigDecimal getTipAmount() {
        return OrderModel.Instance().calculateAmounts().tipAmount();
    }

    /**
     * Callers pass a null exception. The failure fragment for a lost connection replaces the
     * current screen without a back stack entry, so back does not return to the broken screen.
     */
    private void handleErrorCase(String errorDetail, Exception exception) {
        Log.e(errorDetail, exception);
        CoreState.getBus().post(new ScreenErrorEvent());
        showFragment(TxFailedFragment.newInstanceForConnectionLost(), false);
    }

    /**
     * Runs only under the flag, and after findViews has found mToolbar. The built-in title is
     * hidden because titles are written to mTitle instead.
     */
    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Screens opened after the first one go on the back stack.
     */
    private void openScreen(String screenRef) {
        openScreen(screenRef, true);
    }

    /**
     * The caller's bundle, when given, is reused and marked as part of checkout. An unknown
     * reference takes the error path. Payment settings are refused in SDK mode with a toast, and
     * the current screen is kept. Fragment entries are pushed onto the back stack, while activity
     * entries replace this activity entirely.
     */
    private void openStaticScreen(String screenRef, @Nullable Bundle data) {
        Bundle args = data == null ? new Bundle() : data;

        args.putBoolean(EXTRA_PART_OF_CHECKOUT, true);

        StaticScreenEntry s = FlowState.getStaticScreenForRef(screenRef);
        if (s == null) {
            handleErrorCase("Unknown static screen: " + String.valueOf(screenRef), null);
            return;
        } else if (s.getActivityClass().equals(PaymentSettingsActivity.class) && CoreState.isSDK()) {
            Toast.makeText(this, R.string.sumup_checkout_sdk_no_payment_settings,
                    Toast.LENGTH_LONG).show();
            return;
        }

        trackScreen(screenRef);

        if (s.isFragment()) {
            Fragment f = Fragment.instantiate(this, s.getActivityClass().getName(), args);
            // Fragment.instantiate creates the fragment with only its arguments, so the charge
            // callback has to be attached directly. It sends a cash charge through
            // onHandleEnterForCashPayment.
            if (f instanceof CashCheckoutFragment) {
                CashCheckoutFragment.OnChargeListener listener =
                        new CashCheckoutFragment.OnChargeListener() {
                            @Override
                            public void onChargeClicked() {
                                onHandleEnterForCashPayment();
                            }
                        };
                ((CashCheckoutFragment) f).setOnChargeListener(listener);
            }
            showFragment(f, true);
        } else {
            Intent i = new Intent(this, s.getActivityClass());
            i.putExtras(args);

            startActivity(i);
            // Finishing here means back from the started activity does not return to this
            // checkout.
            finish();
        }
    }

    private void redirectToLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * A null title leaves the current title unchanged. Under the flag the custom title view is
     * updated too.
     */
    private void setScreenTitle(String title) {
        if (title != null) {
            setTitle(title);
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) mTitle.setText(title);
        }
    }

    /**
     * Expects OrderModel to hold a transaction, since its code is read without a null check.
     */
    private void showReceiptFragment() {
        String transactionCode = OrderModel.Instance().getTransaction().getTxCode();
        showFragment(TxSuccessFragment.newInstance(transactionCode), false);
    }

    private void showTransactionFailedFragment(String error, TransactionStatus status, int errorCode) {
        showFragment(TxFailedFragment.newInstance(error, status, errorCode), false);
    }

    /**
     * A reference "pay" is tracked as "/checkout/pay".
     */
    private void trackScreen(String screenRef) {
        String screenName = String.format("/checkout/%s", screenRef);
        mTracker.screen(screenName);
    }

    /**
     * Runs at creation and on every OrderUpdatedEvent. This rewrites the total text, replacing any
     * total-with-tip text that updateTipLabel set under the flag.
     */
    private void updateTotalBar() {
        mTotalAmountTv.setText(ToolbarCheckoutUtil.getFormattedTotalText());
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
            mItemsAmountTv.setText(ToolbarCheckoutUtil.getFormattedOrderItemsText(this));
    }

    /**
     * Request 10 applies only while ChoosePaymentTypeFragment is current. OK confirms the
     * selection, CANCELED shows its alert, and any other result code throws. SMS results go to
     * whatever fragment is current.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getFragment(FRAGMENT_TAG);

        if (requestCode == 10 &&
                fragment instanceof ChoosePaymentTypeFragment) {
            ChoosePaymentTypeFragment paymentFragment = ((ChoosePaymentTypeFragment) fragment);

            switch (resultCode) {
                case Activity.RESULT_OK:
                    paymentFragment.onPaymentOptionSelected();
                    break;
                case Activity.RESULT_CANCELED:
                    paymentFragment.showCustomDialogAlert();
                    break;
                default:
                    throw new IllegalStateException("Invalid result code = " + resultCode);
            }
        } else if (requestCode == REQUEST_SEND_SMS) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A CheckoutFragment may consume back itself. Otherwise an affiliate caller is sent failure
     * response 2 before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment(FRAGMENT_TAG);
        if (fragment != null && fragment instanceof CheckoutFragment) {
            CheckoutFragment f = (CheckoutFragment) fragment;
            if (f.handleOnBackPressed()) {
                return;
            }
            if (mUserModel.isAffiliateTransaction()) {
                LoadSumUpPaymentsActivity.sendAffiliateResponse(this, 2, "Transaction failed.", false);
            }
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteTransactionReceived(CompleteTransactionEvent event) {
        TransactionStatus transactionStatus = event.getStatus();
        // Returned screens are added and opened by calling onScreensReceived directly rather than
        // through the bus. The status may then be inferred from the screen names in the JSON.
        if (event.hasScreens()) {
            String resultJson = event.getResultJson();
            CheckoutScreensReceivedEvent screensEvent = new CheckoutScreensReceivedEvent(resultJson);
            onScreensReceived(screensEvent);
            transactionStatus = determineTransactionStatusForScreens(transactionStatus, resultJson);
        } else if (event.isSuccessful()) {
            showReceiptFragment();
            trackScreen(SCREEN_NAME_TX_SUCCESS);
        } else {
            showTransactionFailedFragment(event.getErrorMessage(), event.getStatus(), event.getErrorCode());
            trackScreen(SCREEN_NAME_TX_FAILURE);
        }

        // Checkout and reader timings are closed only once the status is known. An UNKNOWN status
        // left unresolved by the JSON leaves them running.
        if(transactionStatus != TransactionStatus.UNKNOWN) {
            mTracker.endFullCheckoutTiming(transactionStatus);
            mTracker.recordCheckoutReaderTiming(transactionStatus);
        }
    }

    // This is to address the use case when user selects `Cash` for payment method
    // in which no reader will be involved for the payment.
    public void onHandleEnterForCashPayment() {
        // Builds a TRIANGLE checkout directive, marks the order with payment type 1 and posts the
        // request. The handler below turns the reply into a CompleteTransactionEvent.
        Directive directive = Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.CHECKOUT);
        OrderModel.Instance().setPaymentType(1);
        SendCheckoutRequestEvent event = new SendCheckoutRequestEvent(directive, new CashCheckoutResponseHandler(), null);
        CoreState.getBus().post(event);
    }

    /**
     * Shows the processing dialog while the request runs. On success it posts a
     * CompleteTransactionEvent, which onCompleteTransactionReceived in this activity handles while
     * it is registered.
     */
    public class CashCheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        private CashCheckoutResponseHandler() {
            super(ProgressDialogHelper.getProcessingDialog(CheckoutAPIDrivenPageActivity.this));
        }

        @Override
        public void onError(rpcEvent response) {
            // no-op
        }

        @Override
        public void onSuccess(rpcEventCheckout response) {
            // The order's transaction ids and info are stored before the completion event is
            // posted, so the order state is updated first.
            TransactionHelper.storeTransactionIdsForOrder(response);
            TransactionHelper.storeTransactionInfo(response);
            TransactionStatus transactionStatus = response.getTransactionStatus();
            String resultStr = response.getResultString();
            CompleteTransactionEvent event = new CompleteTransactionEvent(response.getCheckoutTransactionId(), transactionStatus, resultStr);
            CoreState.getBus().post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderUpdated(OrderUpdatedEvent event) {
        updateTotalBar();
    }

    /**
     * Fragments are told about the pause before the bus is unregistered. Bus events posted while
     * paused are not delivered to this activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        Fragment fragment = getFragment(FRAGMENT_TAG);
        if (fragment != null && fragment instanceof CheckoutFragment) {
            ((CheckoutFragment) fragment).handleActivityOnPause();
        }

        // Remembers that the app left the foreground during card reading, so onResume can re-check
        // the outcome.
        if (fragment != null && fragment instanceof ReadCardFragment) {
            mWentToBackgroundDuringPayment = true;
        }

        CoreState.getBus().unregister(this);
        mLocationManager.endLocationScanning();
    }

    @Override
    public void onResume() {
        super.onResume();

        Fragment fragment = getFragment(FRAGMENT_TAG);
        if (fragment != null && fragment instanceof CheckoutFragment) {
            ((CheckoutFragment) fragment).handleActivityOnResume();
        }

        // Registration happens before the status re-query below, so the activity can receive its
        // reply.
        CoreState.getBus().register(this);
        mLocationManager.startLocationScanning();

        // Example: the app goes to the background on the card-reading screen and the flow ends on
        // TxFailedFragment. On resume the flag is cleared and the status is requested once.
        if (mWentToBackgroundDuringPayment && fragment != null && fragment instanceof TxFailedFragment) {
            mWentToBackgroundDuringPayment = false;
            TxFailedFragment txFailedFragment = (TxFailedFragment) fragment;
            txFailedFragment.sendGetTransactionStatusRequestEvent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists mFlowState so a recreated activity continues the same flow.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onScreenTitleChange(String title) {
        setScreenTitle(title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreensReceived(CheckoutScreensReceivedEvent event) {
        // The screens are added to the existing flow, and the reference FlowState returns is
        // opened on the back stack.
        String screenRef = mFlowState.addScreens(event.getResult());
        openScreen(screenRef);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCheckoutScreen(ShowCheckoutScreenEvent event) {
        Directive directive = event.getDirective();
        // Pass-through parameters reach the order before the action runs, so the opened screen
        // sees them. An unknown action is only logged and nothing is shown.
        if (directive.getPassThroughParams() != null) {
            OrderModel.Instance().addPassThroughParams(directive.getPassThroughParams());
        }
        switch (directive.getAction()) {
            case OPEN_SCREEN:
                openScreen(directive.getScreenRef());
                break;
            case OPEN_STATIC_SCREEN:
                openStaticScreen(directive.getScreenRef(), directive.getParamsAsBundle());
                break;
            default:
                Log.e("Unknown directive action in showCheckoutScreen: " + directive.getAction());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSendSmsScreen(ShowSendSmsScreenEvent event) {
        Directive directive = event.getDirective();

        // The SMS activity gets the screen data for the directive's reference and the transaction
        // code. Its result returns through onActivityResult with REQUEST_SEND_SMS.
        Intent i = SendSmsActivity.createIntent(this, mFlowState.getScreenData(directive.getScreenRef()),
                event.getTransactionCode());
        startActivityForResult(i, REQUEST_SEND_SMS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowStaticScreen(ShowCheckoutStaticScreenEvent event) {
        openStaticScreen(event.getScreenName(), event.getExtras());
    }

    @Override
    public void setSummaryViewColor(int color) {
        // Colours the three summary views that findViews assigns when the layout flag is on.
        mTotalAmountTv.setTextColor(color);
        mTitle.setTextColor(color);
        mItemsAmountTv.setTextColor(color);
    }

    @Override
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, FRAGMENT_TAG, addToBackStack);
    }


    /**
     * Meant only for the legacy layout and throws under the flag. The bar is hidden unless it is
     * requested and the tip is above zero; a tip of 0.00 gives GONE even when requested.
     */
    public void updateTipBar(boolean showTipBar) {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            throw new IllegalStateException("This should never be called on 2.0");
        }
        if (!showTipBar || BigDecimalUtils.compareTo(getTipAmount(), BigDecimal.ZERO) <= 0) {
            mTipBarView.setVisibility(View.GONE);
        } else {
            String tipText = getString(R.string.sumup_tipping_tip_added, getFormattedTipAmount());
            mTipBarView.setVisibility(View.VISIBLE);
            TextView tipLabel = mTipBarView.findViewById(R.id.tip_label);
            tipLabel.setText(tipText);
        }
    }

    public void updateTipLabel(boolean showTipLabel) {
        // True only when a label is requested and the tip is positive. With the flag on, a
        // positive tip replaces the total text with the total plus the tip hint and nothing is
        // reset otherwise. With the flag off, the separate tip label is shown or hidden.
        boolean alsoShowIsTipIncluded = showTipLabel && BigDecimalUtils.compareTo(getTipAmount(), BigDecimal.ZERO) > 0;

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            if (alsoShowIsTipIncluded) {
                mTotalAmountTv.setText(getFormattedTotalWithTipText());
            }
        } else {
            if (!alsoShowIsTipIncluded) {
                mTipLabelTv.setVisibility(View.GONE);
            } else {
                mTipLabelTv.setVisibility(View.VISIBLE);
                String tipText = getString(R.string.sumup_tipping_signature_including_tip_hint, getFormattedTipAmount());
                mTipLabelTv.setText(tipText);
            }
        }
    }

    @Override
    public TextView getTitleTextView() {
        return mTitle;
    }

    private void openScreen(String screenRef, boolean addToBackstack) {
        // When the success screen can be skipped, finish() only schedules teardown, so the method
        // returns at once instead of looking up, tracking and showing the screen.
        if (canSkipSuccessScreen(screenRef)) {
            // Affiliate callers receive success response 1 only when their API information is
            // populated. The activity closes either way.
            if (mUserModel.APIInformation().isApiInformationPopulated()) {
                LoadSumUpPaymentsActivity.sendAffiliateResponse(this, 1, "Transaction successful.", false);
            }
            finish();
            return;
        }

        // A reference FlowState cannot turn into a fragment shows the failure screen instead.
        Fragment fragment = mFlowState.getScreen(screenRef);
        if (fragment == null) {
            handleErrorCase("Could not create screen for: " + String.valueOf(screenRef), null);
            return;
        }

        trackScreen(screenRef);

        // A card-reading screen is not shown when CoreState reports this reader type. The user is
        // sent to login, and this activity finishes.
        if (fragment instanceof ReadCardFragment && CoreState.isPaylevenReaderType()) {
            Objects.toString(CoreState.getReaderType());
            redirectToLoginActivity();
            return;
        }
        showFragment(fragment, addToBackstack);

        // Under the flag the title is not taken from screen data here; in this class only
        // onScreenTitleChange sets it.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) return;
        setScreenTitle(mFlowState.getScreenData(screenRef).getTitle());
    }

}
