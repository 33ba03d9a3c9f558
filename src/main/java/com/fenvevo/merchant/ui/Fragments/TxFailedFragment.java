/*
 * Shows the checkout screen for a failed or cancelled payment, built either from local string
 * resources chosen by transaction status or from a server-sent Screen. The static newInstance
 * factories pick a ScreenType and resource ids through the generated builder. onCreate restores
 * saved state and injects the builder arguments. onCreateView binds the views and sets up the
 * type-specific behaviour, and onActivityCreated then fills in the texts. Polling types ask the
 * server for the transaction status every two seconds, and cancel the payment once it has stayed
 * pending for too long. Dismissing or pressing back resets the order's transaction details and
 * finishes the host activity.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetTransactionStatus;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendGetTransactionStatusRequest;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.PosHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.ThemeUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import icepick.Icepick;
import icepick.State;

import javax.inject.Inject;

/**
 * Every layout and text choice below also depends on one feature flag, which is checked separately
 * in each method rather than cached, so both the flag-on and flag-off paths must keep working.
 */
public class TxFailedFragment extends CheckoutFragment {

    @State Screen mScreenData;
    @State ScreenType mType;
    /**
     * Resource ids where 0 means "no text"; setTextViewValue hides the view when the id is 0 and
     * there is no literal message either.
     */
    @State int mFirstErrorMessageRes;
    @State int mSecondErrorMessageRes;
    @State String mErrorMessage;
    /**
     * Read only when mScreenData is null, so DYNAMIC screens never need it set.
     */
    @State int mScreenTitleRes;
    @Inject ImageLoader mImageLoader;
    /**
     * Stays 0 unless the three-argument newInstance passes a code, and only the STATIC_OTHER
     * builder carries it; the dismiss handler maps it to an affiliate error.
     */
    @State int mErrorCode;
    @Inject UserModel mUserModel;
    @Inject PosHelper mPosHelper;
    private TextView mFirstMessage;
    private TextView mSecondMessage;
    private View mReaderDetectionErrorLayout;
    private View mWaitForServerView;
    private Button mDismissButton;
    private Crouton mCrouton;
    private Long mPendingSinceMs;
    /**
     * Bound to the thread that constructs the fragment; retry() uses it to schedule the delayed
     * status requests.
     */
    private Handler mUiHandler = new Handler();
    private ImageView mImageView;
    private TextView mTransactionStatus;
    private View mRootView;
    private View mDivider;


    public TxFailedFragment() {
        CoreState.Instance().inject(this);
    }

    /**
     * Gates phone-number linking and the dial action, so devices without telephony show the
     * support text as plain, non-clickable text.
     */
    private boolean canHandlePhoneCalls() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The outcome arrives in CancelResponseHandler; this is reached only from polling, once a
     * transaction has stayed pending past the time limit.
     */
    private void cancelTransaction() {
        CoreState.getBus()
                .post(new SendCancelPaymentEvent(EmvCancelReason.UNKNOWN, new CancelResponseHandler()));
    }

    public static TxFailedFragment newInstance(String errorMessage, TransactionStatus status) {
        return newInstance(errorMessage, status, 0);
    }

    public static TxFailedFragment newInstance(Screen screen) {
        return new TxFailedFragmentBuilder(ScreenType.DYNAMIC).screenData(screen).build();
    }

    /**
     * The checks run in order, and the two cancel branches apply only when errorMessage is empty.
     * For example, CANCELLED_IN_APP_LOCAL with the message "Declined" matches no branch and falls
     * through to STATIC_OTHER, which shows "Declined" under the payment-failure title.
     */
    public static TxFailedFragment newInstance(String errorMessage, TransactionStatus status,
                                               int errorCode) {
        if (TransactionStatus.CANCELLED_IN_APP_LOCAL == status &&
                TextUtils.isEmpty(errorMessage)) {
            return newInstanceForGenericCancel();
        } else if ((TransactionStatus.CUSTOMER_ENTRY_CANCELLED == status ||
                TransactionStatus.CANCELLED_IN_APP == status) &&
                TextUtils.isEmpty(errorMessage)) {
            return newInstanceForWaitForServerCancel();
        } else if (TransactionStatus.SERVER_CONNECTION_LOST == status) {
            return newInstanceForConnectionLost();
        } else if (TransactionStatus.READER_ERROR == status) {
            return newInstanceForReaderError();
        } else if (TransactionStatus.READER_NOT_DETECTED == status) {
            return newInstanceForReaderNotDetected();
        } else if (TransactionStatus.UNEXPECTED_RESPONSE == status) {
            return newInstanceForUnexpectedResponse();
        }

        return new TxFailedFragmentBuilder(ScreenType.STATIC_OTHER)
                .errorMessage(errorMessage)
                .errorCode(errorCode)
                .screenTitleRes(R.string.sumup_l10n_payment_failure)
                .build();
    }

    /**
     * STATIC_POLL makes setupTypeRelatedComponents show the spinner and send the first status
     * request as soon as the view is created.
     */
    public static TxFailedFragment newInstanceForConnectionLost() {
        return new TxFailedFragmentBuilder(ScreenType.STATIC_POLL)
                .screenTitleRes(R.string.sumup_connection_lost)
                .firstErrorMessageRes(R.string.sumup_transaction_connection_lost)
                .secondErrorMessageRes(R.string.sumup_transaction_message_checking_status)
                .build();
    }

    public static TxFailedFragment newInstanceForUnexpectedResponse() {
        return new TxFailedFragmentBuilder(ScreenType.STATIC_POLL)
                .screenTitleRes(R.string.sumup_error)
                .firstErrorMessageRes(R.string.sumup_transaction_unexpected_response)
                .secondErrorMessageRes(R.string.sumup_transaction_message_checking_status)
                .build();
    }

    private static TxFailedFragment newInstanceForReaderError() {
        return new TxFailedFragmentBuilder(ScreenType.STATIC_READER_ERROR)
                .screenTitleRes(R.string.sumup_transaction_cancelled_generic)
                .firstErrorMessageRes(R.string.sumup_transaction_cancelled_reader_error)
                .secondErrorMessageRes(R.string.sumup_transaction_cancelled_reader_error_detail)
                .build();
    }

    /**
     * The flag changes only the title; the body comes from the reader-detection layout shown by
     * showChipsigReaderDetectionError.
     */
    private static TxFailedFragment newInstanceForReaderNotDetected() {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            return new TxFailedFragmentBuilder(ScreenType.STATIC_READER_NOT_DETECTED)
                    .screenTitleRes(R.string.sumup_transaction_cancelled_reader_detection_failed)
                    .build();
        } else {
            return new TxFailedFragmentBuilder(ScreenType.STATIC_READER_NOT_DETECTED)
                    .screenTitleRes(R.string.sumup_error)
                    .build();
        }
    }

    /**
     * With the flag off there is no message id, and setupTypeRelatedComponents hides both message
     * views for this type in either case.
     */
    private static TxFailedFragment newInstanceForWaitForServerCancel() {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            return new TxFailedFragmentBuilder(ScreenType.STATIC_WAIT_FOR_SERVER_CANCEL)
                    .screenTitleRes(R.string.sumup_please_wait)
                    .firstErrorMessageRes(R.string.sumup_tx_cancel_please_wait)
                    .build();
        } else {
            return new TxFailedFragmentBuilder(ScreenType.STATIC_WAIT_FOR_SERVER_CANCEL)
                    .screenTitleRes(R.string.sumup_transaction_cancelled_generic)
                    .build();
        }
    }

    /**
     * With the flag on only one message is given, so the second view ends up GONE; with it off
     * both messages are shown.
     */
    private static TxFailedFragment newInstanceForGenericCancel() {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            return new TxFailedFragmentBuilder(ScreenType.STATIC_GENERIC_CANCEL)
                    .screenTitleRes(R.string.sumup_transaction_cancelled_generic)
                    .firstErrorMessageRes(R.string.sumup_transaction_cancelled_card_not_charged)
                    .build();
        } else {
            return new TxFailedFragmentBuilder(ScreenType.STATIC_GENERIC_CANCEL)
                    .screenTitleRes(R.string.sumup_transaction_cancelled_generic)
                    .firstErrorMessageRes(R.string.sumup_transaction_cancelled_generic)
                    .secondErrorMessageRes(R.string.sumup_transaction_cancelled_card_not_charged)
                    .build();
        }
    }

    /**
     * The first message prefers the literal mErrorMessage over its resource id, while the second
     * uses only its id. For example, STATIC_OTHER with "Declined" and both ids at 0 shows
     * "Declined" first, and the second view is hidden.
     */
    private void populateUiFromLocalResources() {
        setTransactionStatus(getString(mScreenTitleRes));

        setTextViewValue(mFirstMessage, mErrorMessage, mFirstErrorMessageRes);
        setTextViewValue(mSecondMessage, null, mSecondErrorMessageRes);
    }

    /**
     * Each key is optional, and a missing one leaves the layout's default text. Only the second
     * message is made visible here, because updateUiForEndState or the layout decides the first
     * one's visibility.
     */
    private void populateUiFromScreenData() {
        setTransactionStatus(mScreenData.getTitle());
        setUpImageView(mScreenData, mImageLoader, mImageView, "failed");
        String firstMessage = mScreenData.getSuppInfo("message_text_1", String.class);
        if (firstMessage != null) {
            mFirstMessage.setText(firstMessage);
        }
        String secondMessage = mScreenData.getSuppInfo("message_text_2", String.class);
        if (secondMessage != null) {
            mSecondMessage.setText(secondMessage);
            mSecondMessage.setVisibility(View.VISIBLE);
        }
        ButtonData button = mScreenData.getButton("dismiss_button");
        if (button != null) {
            mDismissButton.setText(button.getName());
        }
    }

    /**
     * The details are reset before finishing, so the next checkout starts without this failed
     * transaction's data.
     */
    private void resetTransactionAndFinish() {
        OrderModel.Instance().resetTransactionDetails();
        getActivity().finish();
    }

    /**
     * If both inputs are empty the view is GONE; otherwise a non-empty text1 wins over resId.
     */
    private void setTextViewValue(TextView textView, String text1, int resId) {
        if (TextUtils.isEmpty(text1) && resId == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(text1)) {
                textView.setText(resId);
            } else {
                textView.setText(text1);
            }
        }
    }

    /**
     * With the flag on, the title goes into the in-layout status view and the action bar title is
     * blanked. mTransactionStatus is bound only under that flag, so the two checks must stay in
     * step.
     */
    private void setTransactionStatus(final String title) {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mTransactionStatus.setText(title);
            getActivity().setTitle("");
        } else {
            getActivity().setTitle(title);
        }
    }

    /**
     * This runs from onCreateView, before onActivityCreated fills in the texts, and
     * setTextViewValue there can make a message visible again when it has text. DYNAMIC screens
     * also take the default branch.
     */
    private void setupTypeRelatedComponents(final View rootView) {
        switch (mType) {
            case STATIC_READER_NOT_DETECTED:
                showChipsigReaderDetectionError(rootView);
                break;
            case STATIC_POLL:
                updateUiForLoading();
                sendGetTransactionStatusRequestEvent();
                break;
            case STATIC_WAIT_FOR_SERVER_CANCEL:
                updateUiForLoading();
                mFirstMessage.setVisibility(View.GONE);
                mSecondMessage.setVisibility(View.GONE);
                mReaderDetectionErrorLayout.setVisibility(View.GONE);
                break;
            default:
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    updateUiForEndState();
                }
        }
    }

    /**
     * Shows the reader-not-detected help, with the user's visible support phone number formatted
     * into the detail text. When telephony is available, the number is linked and taps are routed
     * to onPhoneNumberClicked.
     */
    private void showChipsigReaderDetectionError(View rootView) {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            updateUiForEndState();
            mFirstMessage.setVisibility(View.GONE);
            mSecondMessage.setVisibility(View.GONE);
            mImageView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.sumup_vector_question_mark, null));
        } else {
            mImageView.setImageResource(R.drawable.chipsig_not_detected);
        }
        mReaderDetectionErrorLayout.setVisibility(View.VISIBLE);
        // The view may be absent from the inflated layout, so each step after this is guarded by
        // the null check.
        TextView callSupport = (TextView) rootView.findViewById(R.id.call_support_message);
        if (callSupport != null) {
            // The auto-link mask must be set before setText, because linking is applied when the
            // text is set; this turns the phone number into a tel: URLSpan that swapSpans can
            // find.
            if (canHandlePhoneCalls()) {
                callSupport.setAutoLinkMask(Linkify.ALL);
            }
            callSupport.setText(getResources().getString(
                    R.string.sumup_transaction_cancelled_reader_detection_failed_detail,
                    mUserModel.getUserVisibleSupportPhoneNumber()));
            // Same telephony condition as the mask, so swapSpans only ever sees text that was
            // linked and is therefore Spannable.
            if (canHandlePhoneCalls()) {
                swapSpans(callSupport);
                callSupport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPhoneNumberClicked();
                    }
                });
            }
        }
    }

    /**
     * Replaces each tel: URL span with a ClickableSpan covering the same range, so a tap runs
     * onPhoneNumberClicked instead of the default URL action. The span's start and end are read
     * before the original span is removed.
     */
    private void swapSpans(TextView textView) {
        Spannable spannable = (Spannable) textView.getText();
        for (URLSpan span : textView.getUrls()) {
            if (span.getURL().toString().startsWith("tel:")) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        onPhoneNumberClicked();
                    }
                }, spannable.getSpanStart(span), spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.removeSpan(span);
            }
        }
    }

    /**
     * Hides the spinner and shows the image, divider, dismiss button and both messages. With the
     * flag on, it also paints the root view and status bar in the theme's warning colour.
     */
    private void updateUiForEndState() {
        mImageView.setVisibility(View.VISIBLE);
        mWaitForServerView.setVisibility(View.GONE);
        mDivider.setVisibility(View.VISIBLE);
        mDismissButton.setVisibility(View.VISIBLE);
        mFirstMessage.setVisibility(View.VISIBLE);
        mSecondMessage.setVisibility(View.VISIBLE);

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mRootView.setBackgroundColor(ThemeUtils.getColorFromThemeAttribute(R.attr.sumupColorWarning, getContext()));
            getActivity().getWindow().setStatusBarColor(ThemeUtils.getColorFromThemeAttribute(R.attr.sumupColorWarning, getContext()));
        }
    }

    /**
     * With the flag on, the button and divider are switched to INVISIBLE after being set GONE, so
     * they keep their space in that layout while hidden.
     */
    private void updateUiForLoading() {
        mImageView.setVisibility(View.GONE);
        mDismissButton.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        mWaitForServerView.setVisibility(View.VISIBLE);

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mDismissButton.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With the flag on the title is shown inside the layout, so the host gets an empty string;
     * without the flag, static screens return null.
     */
    @Override
    public String getTitle() {
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            return "";
        }
        if (mScreenData != null) {
            return mScreenData.getTitle();
        } else {
            return null;
        }
    }

    /**
     * Affiliate callers get the generic failure result before the transaction is reset and the
     * activity finished; returning true marks the back press as handled.
     */
    @Override
    public boolean handleOnBackPressed() {
        if (mUserModel.isAffiliateTransaction()) {
            sendAffiliateResponseError(2, "Transaction failed.");
        }
        resetTransactionAndFinish();
        return true;
    }

    /**
     * Texts are filled here because the views are bound in onCreateView, which runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mScreenData == null) {
            populateUiFromLocalResources();
        } else {
            populateUiFromScreenData();
        }

        mPosHelper.createOrderMetadata();

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Saved state is restored first, then the builder's arguments are injected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        TxFailedFragmentBuilder.injectArguments(this);
    }

    /**
     * Both layouts must provide the ids looked up below; transaction_status is read only under the
     * flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") ?
                        R.layout.fragment_tx_failed : R.layout.fragment_tx_failed_legacy,
                container,
                false);

        mRootView = rootView;
        mImageView = (ImageView) rootView.findViewById(R.id.fail_image);
        mDivider = rootView.findViewById(R.id.divider);
        mFirstMessage = (TextView) rootView.findViewById(R.id.first_message);
        mSecondMessage = (TextView) rootView.findViewById(R.id.second_message);
        mReaderDetectionErrorLayout = rootView.findViewById(R.id.reader_detection_error);
        mWaitForServerView = rootView.findViewById(R.id.progress_wait_for_server);

        mDismissButton = (Button) rootView.findViewById(R.id.btn_dismiss);
        // When API information is populated, the caller gets an affiliate error matching
        // mErrorCode. Code 1000 additionally restarts login for an expired access token, and every
        // path ends in resetTransactionAndFinish.
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (mUserModel.APIInformation().isApiInformationPopulated()) {
                    switch (mErrorCode) {
                        case 1002:
                            sendAffiliateResponseError(10, "Invalid affiliate key.");
                            break;
                        case 1006:
                            sendAffiliateResponseError(9, "Duplicate foreign transaction ID.");
                            break;
                        default:
                            sendAffiliateResponseError(2, "Transaction failed.");
                    }
                }

                // For autologout send the user back to login.
                if (1000 == mErrorCode) {
                    LoginActivity.startForExpiredAccessToken(true);
                    cleanOrderTransactionDataAndFinish();
                }

                resetTransactionAndFinish();
            }
        });

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mTransactionStatus = (TextView) rootView.findViewById(R.id.transaction_status);
        }

        setupTypeRelatedComponents(rootView);

        return rootView;
    }


    /**
     * Starts the support dial action through OSUtils; used by both the text-view click and the
     * replaced tel: span.
     */
    public void onPhoneNumberClicked() {
        OSUtils.startIntentDialSupportAction(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Each request gets a new response handler, but the pending start time lives in the fragment's
     * mPendingSinceMs, so the 30-second limit is counted across polls.
     */
    public void sendGetTransactionStatusRequestEvent() {
        CoreState.getBus()
                .post(new SendGetTransactionStatusRequest(null,  new GetTransactionStatusResponseHandler()));
    }

    @Override
    public boolean shouldShowTotalBar() {
        return false;
    }

    /**
     * End screen used when the server reports UNKNOWN or a cancel fails without an IO error; it
     * overwrites the title, image and both messages, then switches to the end state.
     */
    public void showTransactionNotProcessedMessage() {
        setTransactionStatus(getString(R.string.sumup_transaction_cancelled_generic));
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mImageView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.sumup_vector_tx_failed, null));
        } else {
            mImageView.setImageResource(R.drawable.ic_failed);
        }
        mFirstMessage.setText(R.string.sumup_transaction_not_processed_desc);
        mSecondMessage.setText(R.string.sumup_transaction_not_processed_details);
        updateUiForEndState();
    }

    /**
     * DYNAMIC screens come from server data; the other types use local resources and select
     * behaviour in setupTypeRelatedComponents.
     */
    public enum ScreenType {STATIC_GENERIC_CANCEL, STATIC_POLL, STATIC_READER_NOT_DETECTED, STATIC_READER_ERROR, STATIC_OTHER, STATIC_WAIT_FOR_SERVER_CANCEL, DYNAMIC}

    /**
     * An IO error gives no answer about the cancel, so status polling resumes. Any other error
     * shows the not-processed message, but only while the activity is alive. On success, the
     * result string is posted as checkout screens for the host to show.
     */
    public class CancelResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {
        private CancelResponseHandler() {}

        public void onError(rpcEvent event) {

            if(event.isIOError()) {
                sendGetTransactionStatusRequestEvent();
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showTransactionNotProcessedMessage();
                }
            }
        }

        public void onSuccess(rpcEvent event) {
            CoreState.getBus()
                    .post(new CheckoutScreensReceivedEvent(event.getResultString()));
        }
    }

    public class GetTransactionStatusResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {
        /**
         * With a 2000 ms poll, a transaction can stay PENDING for about 15 polls; the first
         * response more than 30000 ms after the first PENDING triggers the cancel.
         */
        private static final int MAX_WAIT_IN_PENDING = 30000;
        private static final int POLL_FREQUENCY_MS = 2000;

        private GetTransactionStatusResponseHandler() {}

        public void onError(rpcEvent event) {
            retry();
        }

        /**
         * Any success clears the IO-error banner first. Screens in the response take priority over
         * the status, and UNKNOWN ends the flow. PENDING starts or checks the timer, and every
         * other status polls again.
         */
        public void onSuccess(rpcEvent event) {
            rpcEventGetTransactionStatus rpcEvent = (rpcEventGetTransactionStatus)event;

            Crouton.cancelAllCroutons();
            mCrouton = null;
            if(getActivity() == null) {
                return;
            }
            if (rpcEvent.hasScreens()) {
                CoreState.getBus().post(
                        new CompleteTransactionEvent(rpcEvent.getTransactionId(), rpcEvent.getTransactionStatus(),
                                rpcEvent.getResultString())
                );
            } else if (rpcEvent.getTransactionStatus() == TransactionStatus.UNKNOWN) {
                showTransactionNotProcessedMessage();
            } else if (rpcEvent.getTransactionStatus() == TransactionStatus.PENDING) {
                if (mPendingSinceMs != null) {
                    if (System.currentTimeMillis() - mPendingSinceMs > MAX_WAIT_IN_PENDING) {
                        // Pending for too long: cancel the current transaction.
                        cancelTransaction();
                    } else {
                        retry();
                    }
                } else {
                    mPendingSinceMs = System.currentTimeMillis();
                    retry();
                }
            } else {
                retry();
            }

        }
        /**
         * Scheduling stops once the activity is gone or finishing, which ends the polling loop
         * when the user leaves.
         */
        public void retry() {

            if(getActivity() != null && !getActivity().isFinishing()) {
                // Try again..
                mUiHandler.postDelayed(new Runnable() {
                    public void run() {
                        sendGetTransactionStatusRequestEvent();
                    }
                }, POLL_FREQUENCY_MS);
            }
        }

        /**
         * An IO error shows a single banner that stays until the next successful response clears
         * it; the mCrouton check prevents a new banner on each failed retry. Other errors use the
         * base handler's display.
         */
        @Override
        public void showErrorMessage(rpcEvent event) {

            if(event.isIOError()) {
                if(mCrouton == null && getActivity() != null && !getActivity().isFinishing()) {
                    TextView t = (TextView) getActivity().getLayoutInflater().inflate(R.layout.crouton_error, null);
                    t.setText(R.string.sumup_error_io);
                    mCrouton = Crouton.make(getActivity(), t);
                    mCrouton.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
                    mCrouton.show();
                }
            } else {
                super.showErrorMessage(event);
            }
        }
    }
}
