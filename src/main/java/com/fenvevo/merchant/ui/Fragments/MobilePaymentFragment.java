/*
 * Runs the mobile payment checkout screen. On first view creation it posts a checkout request on
 * the event bus. The success handler then stores the transaction URL, derives a transaction code
 * from it and starts polling the transaction status on a main-thread Handler. The user picks a
 * delivery option (QR code, share or SMS). If the URL or code is not known yet, the choice is
 * parked behind a loading dialog and carried out by notifyCheckoutSuccessfullyCreated when the
 * checkout response arrives. A non-pending status from a poll posts a CompleteTransactionEvent,
 * and the fields marked @State survive recreation through Icepick.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.LogType;
import com.fenvevo.merchant.Models.MobilePaymentOption;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCancelCheckout;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetTransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventTransactionInfo;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.ClearShoppingBagEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.ConfirmCheckoutRequestEvent;
import com.fenvevo.merchant.events.PythiaLogEvent;
import com.fenvevo.merchant.events.SendCancelCheckoutRequest;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendGetTransactionStatusRequest;
import com.fenvevo.merchant.events.SendSmsResponseEvent;
import com.fenvevo.merchant.events.ShowSendSmsScreenEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.PythiaHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.referral.AppShareReceiver;
import com.fenvevo.merchant.referral.AppSharedEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Adapters.MobilePaymentOptionAdapter;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;
import com.fenvevo.merchant.util.OSUtils;

import icepick.Icepick;
import icepick.State;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MobilePaymentFragment extends CheckoutFragment
      implements MobilePaymentOptionAdapter.Listener, ShowQrCodeDialogFragment.ShowQrCodeDialogListener {

  /**
   * Tag shared by all three Pythia log methods; getPythiaTags adds the merchant code, transaction
   * code and event text to each entry.
   */
  private static final String TAG_PYTHIA_SMS_LOG = "Mobile payment monitoring";

  private static final String TAG_SHOW_QR_CODE_DIALOG = "showQRdialog";
  /**
   * Sentinel for showStatus meaning "leave the status text as it is and only reveal the container
   * and enable the done button".
   */
  private static final int EMPTY_STRING_RES = -1;
  /**
   * Request code for the share PendingIntent; with FLAG_UPDATE_CURRENT, repeated shares with the
   * same code and intent action update one PendingIntent instead of creating a new one.
   */
  private static final int REQUEST_SHARE = 6;
  /**
   * Request code handed to the QR dialog through setTargetFragment.
   */
  private static final int REQUEST_QR_CODE = 5;
  /**
   * 3 * 1000 = 3000 ms between status polls; also the delay before the first poll after checkout
   * creation, whereas onResume fires its first poll at 0 ms.
   */
  private static final int STATUS_POLLING_INTERVAL = 3 * 1000;

  @Inject
  EventTracker mTracker;
  @Inject
  UserModel mUserModel;

  /**
   * Server-driven screen definition; onCreate resolves four button directives from it by key.
   */
  @State
  Screen mScreenData;
  /**
   * Last path segment of mTransactionUrl, set in CheckoutResponseHandler.onSuccess; while empty,
   * choosing SMS waits behind the loading dialog.
   */
  @State
  String mTransactionCode;
  /**
   * Non-null when the view is created means state was restored, so no new checkout is posted;
   * non-empty also lets onResume restart polling.
   */
  @State
  String mTransactionUrl;
  //set this variable to last reported status and use this field
  // to log it to pythia on screen destroy
  @State
  String mLastTransactionStatus;

  private ImageView mSmsStateImage;
  private Button mDoneActionButton;
  private TextView mMobilePaymentHintTextView;
  private RecyclerView mMobilePaymentOptionRecyclerView;
  private LinearLayout mStatusContainer;
  private TextView mStatusTextView;
  private LinearLayout mButtonContainer;

  /**
   * Directives for creating the checkout, polling the status, cancelling and opening the SMS
   * screen, each resolved in onCreate.
   */
  private ButtonData mCreateCheckoutButtonData;
  private ButtonData mCheckStatusButtonData;
  private ButtonData mCancelButtonData;
  private ButtonData mSendSmsButtonData;

  private Dialog mLoadingDialog;
  /**
   * Bound to the main looper so the polling runnable and its bus posts run on the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * One instance is reused for every poll, so removeCallbacks in onPause finds and cancels the
   * pending repost.
   */
  private Runnable mUpdateTransactionStatusRunnable = new UpdateTransactionStatusRunnable();
  /**
   * Registered on the application context in onCreate with the share filter below, and
   * unregistered from the same context in onDestroy.
   */
  private AppShareReceiver mShareChosenAppReceiver = new AppShareReceiver();
  private IntentFilter mShareMobilePaymentIntentFilter =
        new IntentFilter("MOBILE_PAYMENT_SHARE");
  /**
   * Option tapped while the URL or code was still missing; non-null means the loading dialog is up
   * and the option waits for the checkout response, which clears it.
   */
  private MobilePaymentOption mLastMobilePaymentOptionSelected;

  public MobilePaymentFragment() {
    // Injection runs at construction, so mTracker and mUserModel are set before any lifecycle
    // callback uses them.
    CoreState.Instance().inject(this);
  }

  /**
   * Returns a new instance of this fragment for the given screen.
   */
  public static Fragment newInstance(Screen screenData) {
    // The builder stores screenData as arguments; onCreate reads them back into mScreenData
    // through injectArguments.
    return MobilePaymentFragmentBuilder.newMobilePaymentFragment(screenData);
  }

  /**
   * Posts the checkout request for the create-checkout directive; CheckoutResponseHandler must
   * succeed before share, QR or SMS can use a URL.
   */
  private void createCheckout() {
    Directive directive = mCreateCheckoutButtonData.getDirective();
    Params params = gatherInput(directive);

    SendCheckoutRequestEvent event = new SendCheckoutRequestEvent(directive,
          new CheckoutResponseHandler(), params);
    CoreState.getBus().post(event);
  }

  /**
   * Clears the shopping bag and the order pad before finishing the host activity.
   */
  private void dismiss() {
    CoreState.getBus().post(new ClearShoppingBagEvent());
    OrderModel.Instance().clearOrderPad();
    getActivity().finish();
  }

  /**
   * Finds the QR dialog by the tag used in showQrCodeDialog; skipped while the activity is
   * finishing, and a no-op when no dialog is shown.
   */
  private void dismissQrCodeDialog() {
    if (!getActivity().isFinishing()) {
      DialogFragment showQrCodeDialogFragment = (DialogFragment) getActivity()
            .getSupportFragmentManager().findFragmentByTag(TAG_SHOW_QR_CODE_DIALOG);

      if (showQrCodeDialogFragment != null) {
        showQrCodeDialogFragment.dismiss();
      }
    }
  }

  /**
   * Until this runs, setComponents keeps the options menu off and setupActionBar hides the up
   * button, so cancel becomes reachable only after a checkout exists or state was restored.
   */
  private void enableCancelAction() {
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    setHasOptionsMenu(true);
  }

  private Params gatherInput(Directive directive) {
    Params params = new Params();
    Params inputParams = directive.getParams();
    params.put(inputParams);
    return params;
  }

  /**
   * The transaction code is null in these tags until the first checkout response arrives.
   */
  private Map<String, String> getPythiaTags(String mobilePaymentEvent) {
    Map<String, String> tags = new HashMap<>();
    tags.put("merchant_code",
          CoreState.Instance().get(UserModel.class).getMerchantCode());
    tags.put("transaction_code", mTransactionCode);
    tags.put("mobile_payment_event", mobilePaymentEvent);
    return tags;
  }

  /**
   * Disabling the done button is the whole error reaction for failed cancel, confirm and create
   * requests.
   */
  private void handleAsError() {
    mDoneActionButton.setEnabled((false));
  }

  private void handleSendSmsResult() {
    logToPythia("SMS sent");
    showStatus(R.string.sumup_mobile_payments_sms_sent);
  }

  /**
   * A response flagged as an error counts as CUSTOMER_ENTRY_PENDING, so a failed poll changes
   * nothing and polling continues. A final status stores the transaction info, closes the QR
   * dialog and posts CompleteTransactionEvent. The status code is recorded for the onDestroy log
   * in every case.
   */
  private void handleTransactionStatus(rpcEvent response) {
    rpcEventGetTransactionStatus getTransactionStatusResponse =
          (rpcEventGetTransactionStatus) response;
    TransactionStatus transactionStatus = getTransactionStatusResponse.isError()
          ? TransactionStatus.CUSTOMER_ENTRY_PENDING
          : getTransactionStatusResponse.getTransactionStatus();
    boolean isTransactionPending = TransactionStatus.isTransactionPending(transactionStatus);
    if (!isTransactionPending) {
      // we know the transaction outcome here so we store it
      TransactionHelper.storeTransactionInfo((rpcEventTransactionInfo) response);
      dismissQrCodeDialog();
      CoreState.getBus().post(new CompleteTransactionEvent(
            getTransactionStatusResponse.getCheckoutTransactionId(), transactionStatus,
            response.getResultString()));
    }
    mLastTransactionStatus = String.valueOf(transactionStatus.getCode());
  }

  /**
   * SDK builds list only SHARE and SMS; other builds list every MobilePaymentOption value in
   * declaration order.
   */
  private void initRecyclerView() {

    List<MobilePaymentOption> mobilePaymentOptionItems = Arrays.asList(
          MobilePaymentOption.values());

    // only these options are shown in the SDK
    List<MobilePaymentOption> mobilePaymentOptionItemsDefault = Arrays
          .asList(MobilePaymentOption.SHARE, MobilePaymentOption.SMS);

    MobilePaymentOptionAdapter mMobilePaymentOptionAdapter = new MobilePaymentOptionAdapter(
          CoreState.isSDK() ? mobilePaymentOptionItemsDefault : mobilePaymentOptionItems, this);

    mMobilePaymentOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mMobilePaymentOptionRecyclerView.setAdapter(mMobilePaymentOptionAdapter);
  }

  /**
   * true gives LogType.INFO with the suffix "success", false gives WARN with "failure"; the same
   * flag feeds the creation metric.
   */
  private void logMobileCheckoutCreationToPythia(Boolean successful) {
    CoreState.getBus().post(new PythiaLogEvent(successful ? LogType.INFO : LogType.WARN,
          TAG_PYTHIA_SMS_LOG, getPythiaTags(
          "mobile checkout creation " + (successful ? "success" : "failure")),
          PythiaHelper.createMobileCheckoutCreationMetric(successful)));
  }

  private void logToPythia(String message) {
    CoreState.getBus().post(new PythiaLogEvent(LogType.INFO, TAG_PYTHIA_SMS_LOG,
          getPythiaTags(message)));
  }

  /**
   * Called from onDestroy, so it reports whatever status the last poll or handler recorded.
   */
  private void logTransactionStatusToPythia() {
    CoreState.getBus().post(new PythiaLogEvent(LogType.INFO, TAG_PYTHIA_SMS_LOG,
          getPythiaTags("final transaction status: " + mLastTransactionStatus),
          PythiaHelper.createMobilePaymentStatusMetric(mLastTransactionStatus)));
  }

  /**
   * Carries out an option parked by showLoadingDialog now that the URL and code exist, then closes
   * the loading dialog and clears the option. When nothing is parked, nothing happens.
   */
  private void notifyCheckoutSuccessfullyCreated() {

    if (mLastMobilePaymentOptionSelected != null) {
      switch (mLastMobilePaymentOptionSelected) {
        case QR_CODE:
          showQrCodeDialog();
          break;
        case SHARE:
          openShareAction();
          break;
        case SMS:
          postShowSendSmsScreenEvent(mSendSmsButtonData.getDirective());
          break;
        default:
          break;
      }
      mLoadingDialog.dismiss();
      mLastMobilePaymentOptionSelected = null;
    }

  }

  /**
   * Guarded by isAdded because it can run from the checkout response after the fragment was
   * detached, when getContext and startActivity are unusable.
   */
  private void openShareAction() {
    if (!isAdded()) {
      return;
    }

    Intent intent = OSUtils.getActionShareIntent(mTransactionUrl);

    // Broadcasts an intent with the share filter's single action, which the receiver registered in
    // onCreate matches.
    PendingIntent pendingIntent = PendingIntent
          .getBroadcast(getContext(), REQUEST_SHARE, new Intent(mShareMobilePaymentIntentFilter
                .getAction(0)), PendingIntent.FLAG_UPDATE_CURRENT);

    //api level 22+ can report the chosen share app through the intent sender
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      startActivity(Intent.createChooser(intent, getString(
            R.string.sumup_mobile_payments_share_link_button), pendingIntent.getIntentSender()));
    } else {
      startActivity(Intent.createChooser(intent, getString(
            R.string.sumup_mobile_payments_share_link_button)));
    }
  }

  private void postShowSendSmsScreenEvent(Directive directive) {
    CoreState.getBus().post(new ShowSendSmsScreenEvent(directive, mTransactionCode));
  }

  /**
   * Hides the keyboard, then asks for confirmation; the cancel request is sent only when the
   * dialog invokes the given listener.
   */
  private void revokeTransaction() {
    KeyboardUtils.hideKeyboard(getActivity());
    showConfirmCancelPayment(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Directive directive = mCancelButtonData.getDirective();
        sendCancelCheckoutRequest(directive);
      }
    }, null);
  }

  /**
   * Order transaction details are reset right after posting, without waiting for
   * CancelCheckoutResponseHandler.
   */
  private void sendCancelCheckoutRequest(Directive directive) {
    SendCancelCheckoutRequest cancelEvent = new SendCancelCheckoutRequest(directive,
          new CancelCheckoutResponseHandler());
    CoreState.getBus().post(cancelEvent);
    OrderModel.Instance().resetTransactionDetails();
  }

  /**
   * The state image is looked up only under the same condition onCreateView checks before hiding
   * it, so it is never dereferenced while null. SDK builds hide the done button; other builds
   * finish through dismiss.
   */
  private void setComponents(View root) {
    if (!FeatureUtils
          .isFeatureEnabled("sumup_feature_sumup_2_0") || CoreState.isSDK()) {
      mSmsStateImage = (ImageView) root.findViewById(R.id.sms_state_images);
    }
    mButtonContainer = (LinearLayout) root.findViewById(R.id.button_container);
    mDoneActionButton = (Button) root.findViewById(R.id.done_action_button);
    mMobilePaymentHintTextView = (TextView) root.findViewById(R.id.mobile_payment_hint);
    mMobilePaymentOptionRecyclerView = (RecyclerView) root
          .findViewById(R.id.mobile_payment_options);
    mStatusContainer = (LinearLayout) root.findViewById(R.id.status_container);
    mStatusTextView = (TextView) root.findViewById(R.id.status_text);
    if (CoreState.isSDK()) {
      mDoneActionButton.setVisibility(View.GONE);
    } else {
      mDoneActionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });
    }
    setHasOptionsMenu(false);
  }

  /**
   * On the feature-flag path the up indicator becomes the tinted remove icon, but it stays hidden
   * until enableCancelAction shows it.
   */
  private void setupActionBar() {
    ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

    if (FeatureUtils
          .isFeatureEnabled("sumup_feature_sumup_2_0")) {
      supportActionBar
            .setHomeAsUpIndicator(DrawableUtils.getColoredDrawable(getContext(),
                  R.drawable.ic_action_remove, R.attr.colorPrimary));
    }
    supportActionBar.setDisplayHomeAsUpEnabled(false);
  }

  /**
   * The dialog stays up until notifyCheckoutSuccessfullyCreated dismisses it, or until the checkout
   * response handler dismisses it when checkout creation fails.
   */
  private void showLoadingDialog(MobilePaymentOption lastMobilePaymentOptionSelected) {
    // The dialog and the parked option are consumed together, by notifyCheckoutSuccessfullyCreated
    // or by CheckoutResponseHandler.onError.
    mLoadingDialog = ProgressDialogHelper
          .getDialog(getActivity(), R.string.sumup_mobile_payments_fetching_link);
    mLastMobilePaymentOptionSelected = lastMobilePaymentOptionSelected;
  }

  /**
   * Called from onCreateView only when the feature flag is off or in SDK builds.
   */
  private void showMobilePaymentOptions() {

    mButtonContainer.setVisibility(View.VISIBLE);
    mMobilePaymentHintTextView.setVisibility(View.VISIBLE);
    mMobilePaymentOptionRecyclerView.setVisibility(View.VISIBLE);
  }

  /**
   * Skipped when detached or finishing; setTargetFragment links the dialog back to this fragment,
   * which implements its listener, and the tag lets dismissQrCodeDialog find it.
   */
  private void showQrCodeDialog() {
    if (!isAdded() || getActivity().isFinishing()) {
      return;
    }
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    ShowQrCodeDialogFragment qrCodeDialogFragment = ShowQrCodeDialogFragment
          .newInstance(mTransactionUrl);
    qrCodeDialogFragment.setTargetFragment(this, REQUEST_QR_CODE);
    qrCodeDialogFragment.show(fragmentManager, TAG_SHOW_QR_CODE_DIALOG);
  }

  /**
   * For R.string.sumup_mobile_payments_sms_sent the text becomes the waiting string, a newline,
   * then the sent string. EMPTY_STRING_RES keeps the old text.
   */
  private void showStatus(int statusString) {
    if (statusString != EMPTY_STRING_RES) {
      mStatusTextView.setText(
            String.format("%s\n%s", getString(R.string.sumup_mobile_payments_waiting),
                  getString(statusString)));
    }
    mStatusContainer.setVisibility(View.VISIBLE);
    mDoneActionButton.setEnabled(true);
  }

  /**
   * Prefixes every tracked event name with "mobile_payment_".
   */
  private void trackEvent(String event) {
    mTracker.checkoutEvent("mobile_payment_" + event);
  }

  @Override
  public String getTitle() {
    return getString(R.string.sumup_payment_option_mobile_payments);
  }

  /**
   * Reached when a share completes; reveals the status without changing its text.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleMobilePaymentShareTransactionLink(AppSharedEvent appSharedEvent) {
    showStatus(EMPTY_STRING_RES);
  }

  /**
   * On the feature-flag path back asks to cancel the checkout, otherwise it drops the order;
   * returning true consumes the press either way.
   */
  @Override
  public boolean handleOnBackPressed() {
    if (FeatureUtils
          .isFeatureEnabled("sumup_feature_sumup_2_0")) {
      revokeTransaction();
    } else {
      dismiss();
    }
    return true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleSendSmsResponse(SendSmsResponseEvent sendSmsResponse) {
    handleSendSmsResult();
  }

  /**
   * Only a RESULT_OK with data for request code 4 counts as a sent SMS, the same outcome as a
   * SendSmsResponseEvent.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 4 && resultCode == Activity.RESULT_OK
          && data != null) {
      handleSendSmsResult();
    }
  }

  /**
   * Icepick restores state and the arguments are injected before the button lookups, so
   * mScreenData is set when getButton runs. Bus and receiver registration are undone in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Icepick.restoreInstanceState(this, savedInstanceState);
    MobilePaymentFragmentBuilder.injectArguments(this);

    mCreateCheckoutButtonData = mScreenData.getButton("send_sms_button");
    mCheckStatusButtonData = mScreenData.getButton("check_sms_status_button");
    mCancelButtonData = mScreenData.getButton("cancel_sms_checkout_button");
    mSendSmsButtonData = mScreenData.getButton("send_sms_button_qr_code_payment");

    CoreState.getBus().register(this);
    getActivity().getApplicationContext().registerReceiver(mShareChosenAppReceiver,
          mShareMobilePaymentIntentFilter);
  }

  /**
   * Only the legacy path inflates the cancel menu; with the feature flag on, no menu items are
   * added.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (FeatureUtils
          .isFeatureEnabled("sumup_feature_sumup_2_0")) {
      return;
    }
    inflater.inflate(R.menu.qr_payment_menu, menu);
  }

  /**
   * The layout depends on the feature flag. After wiring, a restored URL only re-enables cancel,
   * while a fresh screen posts a new checkout; the final block repeats setComponents' condition
   * for the state image.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View mobilePaymentFragmentView;
    if (FeatureUtils
          .isFeatureEnabled("sumup_feature_sumup_2_0")) {
      mobilePaymentFragmentView = inflater.inflate(R.layout.fragment_sms_entry, container, false);
    } else {
      mobilePaymentFragmentView =
            inflater.inflate(R.layout.fragment_sms_entry_legacy, container, false);
    }

    setComponents(mobilePaymentFragmentView);
    setupActionBar();
    initRecyclerView();

    //there is already a transactionUrl, that means it's a restore process
    if (mTransactionUrl != null) {
      enableCancelAction();
    } else {
      createCheckout();
    }
    if (!FeatureUtils
          .isFeatureEnabled("sumup_feature_sumup_2_0") || CoreState
          .isSDK()) {
      mSmsStateImage.setVisibility(View.GONE);
      showMobilePaymentOptions();
    }

    return mobilePaymentFragmentView;
  }

  /**
   * Logs the final status before unregistering, while the bus can still deliver the log event.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    logTransactionStatusToPythia();
    CoreState.getBus().unregister(this);
    getActivity().getApplicationContext().unregisterReceiver(mShareChosenAppReceiver);
    dismissQrCodeDialog();
  }

  /**
   * QR and share wait for the URL, SMS waits for the code; both are set in the same checkout
   * response.
   */
  @Override
  public void onMobilePaymentOptionSelected(MobilePaymentOption item) {

    switch (item) {
      case QR_CODE:
        logToPythia("show QR code button tapped");
        if (TextUtils.isEmpty(mTransactionUrl)) {
          showLoadingDialog(item);
        } else {
          showQrCodeDialog();
        }
        break;
      case SHARE:
        logToPythia("share button tapped");
        if (TextUtils.isEmpty(mTransactionUrl)) {
          showLoadingDialog(item);
        } else {
          openShareAction();
        }
        break;
      case SMS:
        logToPythia("send SMS button tapped");
        if (TextUtils.isEmpty(mTransactionCode)) {
          showLoadingDialog(item);
        } else {
          postShowSendSmsScreenEvent(mSendSmsButtonData.getDirective());
        }
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_cancel) {
      revokeTransaction();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Removing the single runnable instance stops the self-rescheduling poll chain while paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    mHandler.removeCallbacks(mUpdateTransactionStatusRunnable);
  }

  /**
   * On the first resume the URL is still empty, so no polling starts here; CheckoutResponseHandler
   * starts it instead.
   */
  @Override
  public void onResume() {
    super.onResume();

    KeyboardUtils.hideKeyboard(getActivity());
    if (!TextUtils.isEmpty(mTransactionUrl)) {
      mHandler.postDelayed(mUpdateTransactionStatusRunnable, 0);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Icepick.saveInstanceState(this, outState);
  }

  @Override
  public void onShowQrCodeDialogDismissed() {
    //when dialog is dismissed change status text
    showStatus(EMPTY_STRING_RES);
  }

  /**
   * Its constructor calls getActivity for the processing dialog, so it must be created while
   * attached. On success it stores ids and info, records the server status for the onDestroy log,
   * and posts CompleteTransactionEvent with CANCELLED_IN_APP whatever status the server returned.
   */
  public class CancelCheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

    private CancelCheckoutResponseHandler() {
      super(ProgressDialogHelper.getProcessingDialog(getActivity()));
    }

    @Override
    public void onError(rpcEvent response) {
      handleAsError();
    }

    @Override
    public void onSuccess(rpcEvent response) {
      rpcEventCancelCheckout cancelCheckoutResponse = (rpcEventCancelCheckout) response;
      TransactionHelper.storeTransactionIdsForOrder(cancelCheckoutResponse);
      TransactionHelper.storeTransactionInfo(cancelCheckoutResponse);
      //save the transaction status for the logging it later
      mLastTransactionStatus = String.valueOf(cancelCheckoutResponse.getTransactionStatus()
            .getCode());
      CoreState.getBus().post(new CompleteTransactionEvent(
            cancelCheckoutResponse.getCheckoutTransactionId(),
            TransactionStatus.CANCELLED_IN_APP, response.getResultString()));
    }
  }

  /**
   * On error it disables the done button, logs the failure and closes the loading dialog only when
   * an option was parked.
   */
  public class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

    private CheckoutResponseHandler() {
      super();
    }

    @Override
    public void onError(rpcEvent response) {
      handleAsError();
      logMobileCheckoutCreationToPythia(false);
      if (mLastMobilePaymentOptionSelected != null) {
        mLoadingDialog.dismiss();
        mLastMobilePaymentOptionSelected = null;
      }
    }

    @Override
    public void onSuccess(rpcEvent response) {
      // Skipped when detached, so neither the URL nor polling is set up for a fragment that is
      // gone.
      if (!isAdded()) {
        return;
      }
      rpcEventCheckout checkoutResponse = (rpcEventCheckout) response;
      TransactionHelper.storeTransactionIdsForOrder(checkoutResponse);
      int transactionId = checkoutResponse.getCheckoutTransactionIdAsInt();
      TransactionStatus transactionStatus = checkoutResponse.getTransactionStatus();

      // A confirm request goes out for every successful creation; a non-pending status also
      // completes the transaction at once.
      CoreState.getBus().post(new ConfirmCheckoutRequestEvent(transactionId, transactionStatus,
            new ConfirmCheckoutResponseHandler()));

      if (!TransactionStatus.isTransactionPending(checkoutResponse.getTransactionStatus())) {
        CoreState.getBus().post(new CompleteTransactionEvent(
              checkoutResponse.getCheckoutTransactionId(), transactionStatus));
      }

      mTransactionUrl = checkoutResponse.getTransaction().getUrl();
      // For a URL ending in "a/b/XYZ", lastIndexOf("/") finds the last slash and the substring
      // after it is "XYZ"; with no slash, -1 + 1 = 0 keeps the whole URL.
      mTransactionCode = mTransactionUrl.substring(mTransactionUrl.lastIndexOf("/") + 1);
      notifyCheckoutSuccessfullyCreated();

      //save the transaction status for the logging it later
      mLastTransactionStatus = String.valueOf(transactionStatus.getCode());
      // Creation is logged as a success only when the status is CUSTOMER_ENTRY_PENDING; any other
      // status is logged as a failure with a WARN.
      logMobileCheckoutCreationToPythia(
            (transactionStatus.equals(TransactionStatus.CUSTOMER_ENTRY_PENDING)));
      enableCancelAction();

      //start polling update transaction status
      mHandler.postDelayed(mUpdateTransactionStatusRunnable, STATUS_POLLING_INTERVAL);
    }
  }

  /**
   * Reacts only to errors, by disabling the done button; success needs no action.
   */
  public class ConfirmCheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

    private ConfirmCheckoutResponseHandler() {

    }

    @Override
    public void onError(rpcEvent response) {
      handleAsError();
    }

    @Override
    public void onSuccess(rpcEvent response) {
    }
  }

  /**
   * Errors are ignored because the runnable reschedules itself anyway, so the next poll retries.
   */
  public class UpdateTransactionStatusResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

    private UpdateTransactionStatusResponseHandler() {
      super();
    }

    @Override
    public void onError(rpcEvent response) {
    }

    @Override
    public void onSuccess(rpcEvent response) {
      handleTransactionStatus(response);
    }
  }

  /**
   * Each run posts one status request with the check-status directive and reschedules itself 3000
   * ms later; only removeCallbacks in onPause ends the chain.
   */
  public class UpdateTransactionStatusRunnable implements Runnable {

    private UpdateTransactionStatusRunnable() {
    }

    @Override
    public void run() {

      SendGetTransactionStatusRequest getStatusEvent = new SendGetTransactionStatusRequest(
            mCheckStatusButtonData.getDirective(), new UpdateTransactionStatusResponseHandler());
      CoreState.getBus().post(getStatusEvent);
      mHandler.postDelayed(this, STATUS_POLLING_INTERVAL);
    }

  }
}
