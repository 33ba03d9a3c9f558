/*
 * Collects a card amount from the cashier and sends it to whichever terminal integration the
 * injected Device selects: PAX PeP, SumUp, Viva Wallet, PeP soft POS, eService soft POS, or
 * otherwise a PaymentTerminalTask shown through a status dialog. Each integration reports back
 * through a callback interface, an EventBus event or a SumUp result Intent, and all outcomes end
 * in the same pattern. The running task is stopped, any open status dialog is cancelled, and then
 * either a card confirmation is sent and the dialog is dismissed, or an error toast and a card
 * cancellation are sent while the dialog stays open. Device, cashier and payment method are plain
 * fields set by getInstance and must be present before Pay is pressed.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.device.terminal.factories.paxpep.PaxPePConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.eservice.EServiceSoftPosConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.pep.PepSoftPosConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletResponseEvent;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.EServiceSoftPosInterface;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.PaxPePInterface;
import com.galmelor.poslib.interfaces.PePSoftPosInterface;
import com.galmelor.poslib.tasks.PaymentTerminalTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.fenvevo.merchant.Models.TransactionInfo;
import com.fenvevo.merchant.api.SumUpAPI;
import com.fenvevo.merchant.api.SumUpLogin;
import com.fenvevo.merchant.api.SumUpPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * Implements every terminal callback interface itself, so this fragment is the listener handed to
 * each integration and to PaymentTerminalTask.
 */
public class PayTerminalDialogFragment extends BistroDialogFragment implements Constants,
    OnTerminalPayment, PaxPePInterface, PePSoftPosInterface, EServiceSoftPosInterface {

  @BindView (R.id.edit_price_input) EditText editText;

  public Device device;
  public User currentCashier;
  /**
   * Holds the status dialog only for the default task path; callbacks check isAdded() on it before
   * forwarding, so a dismissed dialog is ignored.
   */
  public BistroDialogFragment statusDialog;
  public PaymentTerminalTask paymentTerminalTask;
  /**
   * Used only by the PeP and eService soft POS and Viva success paths; the task path and SumUp
   * look up the credit_card method instead.
   */
  public PaymentMethod paymentMethod;

  /**
   * Stores the arguments in fields rather than an arguments Bundle, so they exist only on this
   * instance; setRetainInstance(true) in onCreateView keeps them across configuration changes.
   */
  public static PayTerminalDialogFragment getInstance(User user,Device device,PaymentMethod paymentMethod) {
    PayTerminalDialogFragment fragment;
    fragment = new PayTerminalDialogFragment();
    fragment.setCurrentCashier(user);
    fragment.setDevice(device);
    fragment.setPaymentMethod(paymentMethod);
    return fragment;
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering in onCreate lets handleViva receive a sticky VivaWalletResponseEvent even if it
    // was posted before this fragment existed.
    EventBus.getDefault().register(this);
  }

  @NonNull @Override public View onCreateView(@NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Orientation stays locked for the dialog's lifetime and is released in onDismiss.
    PBDisplayUtils.lockOrientation(getBistroActivity());
    View contentView = inflater.inflate(getBistroActivity().isTm()? R.layout.dialog_pay_terminal_tm:R.layout.dialog_pay_terminal, container, false);
    ButterKnife.bind(this, contentView);
    setCancelable(false);
    // Replaces the cashier passed to getInstance with the one returned by the inherited getter.
    currentCashier = getCurrentCashier();
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    setRetainInstance(true);
    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Installs amountFilter so only well-formed amounts can be typed, which keeps onPayClicked's
    // parse from failing in normal use.
    editText.setFilters(new InputFilter[] {amountFilter});

    return contentView;
  }

  // accepts at most 5 integer digits and 2 decimal digits, with comma or dot as separator
  public final InputFilter amountFilter = (source, start, end, dest, dstart, dend) -> {
    // Builds the text as it would look after the edit by splicing the new characters into the old
    // text at dstart..dend. For example, typing "5" at the end of "123.4" gives "123.45".
    String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest
        .toString()
        .substring(dend);
    // "123.45" matches, but a further "6" gives "123.456" and fails, and a leading "." fails
    // because at least one digit must come first.
    if (!result.matches("\\d{1,5}((,|\\.)\\d{0,2})?")) {
      // Returning "" replaces the typed characters with nothing, so the edit is dropped. A
      // deletion already has empty source text, so deletions are never blocked; deleting "1" from
      // "1.5" leaves ".5".
      return "";
    }
    // Null tells the framework to accept the edit unchanged.
    return null;
  };

  @Override public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate so no events reach a destroyed fragment.
    EventBus.getDefault().unregister(this);
  }

  @Override public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    // Releases the lock taken in onCreateView; it runs on every dismissal path, including success
    // and cancel.
    PBLDisplayUtils.unlockOrientation(getBistroActivity());
  }

  @OnClick (R.id.cancel) public void onCancelClicked(){
    dismissAllowingStateLoss();
  }

  @OnClick (R.id.pay) public void onPayClicked(){
    try {
      // An empty field does nothing and shows no message.
      if (!TextUtils.isEmpty(editText.getText())) {
        BigDecimal value = new BigDecimal(
            Double.parseDouble(editText.getText().toString().replace(",", "."))).setScale(2, RoundingMode.HALF_UP);;
        // Zero, such as "0,00", is rejected with a toast; the filter already prevents negative
        // input.
        if (value.doubleValue() > 0) {
          // The first device flag that matches wins, so a device reporting more than one type uses
          // the earlier branch.
          if(device.isPaxPeP()){
            PaxPePConnectionUtils.handlePAXPeP(getApp(), UUID.randomUUID().toString(), value, this);
          }else if(device.isSumUp()){
            startSumUpPayment(value);
          }else if(device.isVivaWallet()){
            startVivaWalletTransaction(value);
          }else if(device.isPepSoftPos()){
            startPepSoftPosTransaction(value);
          }else if(device.isEserviceSoftPos()){
            startEServiceTransaction(value);
          }else {
            // Fallback for all other devices: a PaymentTerminalTask using the inherited order,
            // with this fragment as its listener.
            PaymentMethod payment = PaymentMethod
                .getPaymentMethodForPaymentType(PaymentType.credit_card.name());
            paymentTerminalTask = new PaymentTerminalTask(getApp(), value.doubleValue(), currentCashier, order, 0.0);
            paymentTerminalTask.start(device, this, value.doubleValue(), payment);
            // The status dialog receives the same task, so its cancel can act on the running
            // payment; its progress arrives through onTerminalInfo and
            // onTerminalProcessingPayment.
            statusDialog = PaymentTerminalStatusDialogFragment.getInstance(this, paymentTerminalTask, currentCashier, payment);
            Bundle bundle = new Bundle();
            // The amount travels to the status dialog in the show Bundle under
            // "dialog_amount_card".
            bundle.putDouble("dialog_amount_card", value.doubleValue());
            getBistroActivity().showDialogFragment(statusDialog, bundle);
          }
        } else {
          showToast(R.string.discount_invalid_value, 2);
        }
      }
    } catch (NumberFormatException ex){
      showToast(R.string.discount_invalid_value, 2);
    }
  }

  private void startEServiceTransaction(BigDecimal amount) {
    // The tip is always zero at two decimal places; the result returns through
    // onEServiceSoftResponse or onEServiceSoftFailure.
    BigDecimal zeroTip = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);

    EServiceSoftPosConnectionUtils.startTransaction(getApp(), null, amount, zeroTip, this);
  }

  private void startPepSoftPosTransaction(BigDecimal amount) {
    BigDecimal zeroTip = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);

    // The result returns through onPepSoftPosPay with the same zero tip.
    PepSoftPosConnectionUtils.startTransaction(getApp(), amount,null, this, zeroTip);
  }

  private void startSumUpPayment(BigDecimal amount) {
    SumUpLogin sumupLogin = SumUpLogin.builder("YOUR_SUMUP_AFFILIATE_KEY")
        .build();
    // When not logged in, this opens the SumUp login screen and stops; handleSumUpLogin resumes
    // the payment afterwards.
    if (!SumUpAPI.isLoggedIn()) {
      SumUpAPI.openLoginActivity(getBistroActivity(), sumupLogin, 9525);
      return;
    }

    // login successful
    if (SumUpAPI.getCurrentMerchant() == null) {
      // show sumup settings
      SumUpAPI.openPaymentSettingsActivity(getBistroActivity(), 9527);

      // With no merchant yet, the SumUp settings screen is opened instead; handleSumUpSettings
      // continues from there.
      return;
    }

    // ready to create a payment
    checkoutSumUpPayment(amount);
  }

  private void startVivaWalletTransaction(BigDecimal amount) {
    // No callback is passed here; the outcome arrives later as a VivaWalletResponseEvent in
    // handleViva.
    VivaWalletConnectionUtils.startSaleTransaction(getApp(), amount.doubleValue(), 0, UUID.randomUUID().toString());
  }

  private void checkoutSumUpPayment(BigDecimal amount) {
    // Tip is fixed at zero, and the currency comes from the current location, so an unknown code
    // throws from valueOf. A new UUID is used as the foreign transaction id.
    SumUpPayment payment = SumUpPayment.builder()
        .total(amount)
        .currency(SumUpPayment.Currency.valueOf(getApp().getCurrentLocation().getCurrency()))
        .tip(new BigDecimal(0))
        .title(getString(R.string.terminal_pay_card))
        .receiptEmail(currentCashier.getEmail())
        .foreignTransactionId(UUID.randomUUID().toString())
        .skipSuccessScreen()
        .build();

    // The checkout result comes back as an Intent that handleSumUpPayment reads.
    SumUpAPI.checkout(getBistroActivity(), payment, 9526);
  }

  @Override public void onPrint(List<FrobPrintLine> printLines) {

  }

  @Override public void onPaxPepPay(PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
    // Unlike the soft POS paths, this handles both outcomes itself instead of going through
    // onTerminalPaymentSuccess.
    if(paymentTerminalTask != null) {
      paymentTerminalTask.unsubscribe(false);
    }

    if(statusDialog instanceof PaymentTerminalStatusDialogFragment && statusDialog.isAdded()){
      ((PaymentTerminalStatusDialogFragment)statusDialog).cancelPayment();
    }

    // The status is compared by enum name as a string; any value other than "ok" counts as
    // failure.
    if(paymentTerminalInfo.getTransactionStatus().equals(TerminalStatus.ok.name())) {
      PBLPrinterUtils.sendCardConfirmation(getApp(),paymentTerminalInfo);
      dismissAllowingStateLoss();
    } else {
      // On failure the dialog stays open so the cashier can retry, and the cancellation uses the
      // amount stored in the terminal info.
      showToast(R.string.payment_terminal_error,2);
      PBLPrinterUtils.sendCardCancellation(getApp(), paymentTerminalInfo,paymentTerminalInfo.getAmount());
    }
  }

  @Override public void onEServiceSoftResponse(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
    // Success goes through the shared onTerminalPaymentSuccess, which also dismisses the dialog.
    if(TerminalStatus.ok == status){
      onTerminalPaymentSuccess(amount.doubleValue(), paymentTerminalInfo, paymentMethod);
    } else {
      if(getBistroActivity() != null) {
        // The application is taken into a local before posting, so the toast one second later does
        // not call back into the fragment. The toast is skipped when no activity is attached.
        GalmelorApplication application = getApp();
        getBistroActivity().getHandler().postDelayed(() -> application.showToast(
            R.string.payment_terminal_error, 2), 1000);
      }
      // The cancellation is sent right away, even though the toast is delayed.
      PBLPrinterUtils.sendCardCancellation(getApp(), paymentTerminalInfo, amount.doubleValue());
    }
  }

  @Override public void onEServiceSoftFailure(BigDecimal amount, BigDecimal tip) {
    // Only a toast is shown; no cancellation is sent on this path.
    getApp().showToast(R.string.payment_terminal_error, 2);
  }

  /**
   * Same handling as onEServiceSoftResponse: success is delegated, and on failure a delayed toast
   * plus an immediate cancellation.
   */
  @Override public void onPepSoftPosPay(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
    if(TerminalStatus.ok == status){
      onTerminalPaymentSuccess(amount.doubleValue(), paymentTerminalInfo, paymentMethod);
    } else {
      if(getBistroActivity() != null) {
        GalmelorApplication application = getApp();
        getBistroActivity().getHandler().postDelayed(() -> application.showToast(
            R.string.payment_terminal_error, 2), 1000);
      }
      PBLPrinterUtils.sendCardCancellation(getApp(), paymentTerminalInfo, amount.doubleValue());
    }
  }

  /**
   * Sticky and delivered on the main thread, so a result posted while this fragment was not yet
   * registered is still handled here.
   */
  @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
  public void handleViva(VivaWalletResponseEvent event) {
    // Without a device the event is only discarded, so nothing is confirmed or cancelled.
    if(device != null) {
      if (TerminalStatus.ok.name().equals(event.getInfo().getTransactionStatus())) {
        onTerminalPaymentSuccess(event.getInfo().getAmount(), event.getInfo(), paymentMethod);
      } else {
        if(getBistroActivity() != null) {
          GalmelorApplication application = getApp();
          getBistroActivity().getHandler().postDelayed(() -> application.showToast(
              R.string.payment_terminal_error, 2), 1000);
        }
        PBLPrinterUtils.sendCardCancellation(getApp(), event.getInfo(), event.getInfo().getAmount());
      }
    }

    // Removing the sticky event stops the same result from being delivered again to a later
    // instance of this dialog.
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override public void onAuthorizationSuccess(PaymentMethod paymentMethod) {
    // Restarts the existing task with its original amount after the login dialog succeeds; the
    // method passed in is replaced by the credit_card lookup.
    paymentTerminalTask.start(device, this, paymentTerminalTask.getAmount(),
        PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name()));
  }

  @Override public void onTerminalRequestAuthorization(Device.TerminalProtocol terminalProtocol,
      PaymentMethod paymentMethod) {
    // Called by the task when the terminal needs credentials; a successful login comes back
    // through onAuthorizationSuccess.
    LoginPaymentTerminalDialogFragment loginPaymentTerminalDialogFragment = LoginPaymentTerminalDialogFragment
        .getInstance(this, terminalProtocol, paymentMethod);
    Bundle bundle = new Bundle();
    getBistroActivity().showDialogFragment(loginPaymentTerminalDialogFragment, bundle);
  }

  @Override public void onTerminalPaymentSuccess(double amount,
      PaymentTerminalInfo paymentTerminalInfo,
      PaymentMethod paymentMethod) {
    // Success passes false to unsubscribe, while the failure and not-supported paths pass true.
    if(paymentTerminalTask != null) {
      paymentTerminalTask.unsubscribe(false);
    }

    if(paymentTerminalInfo != null) {
      // Writes the reported amount onto the info so the confirmation shows the amount actually
      // charged.
      paymentTerminalInfo.setAmount(amount);
    }

    if(statusDialog instanceof PaymentTerminalStatusDialogFragment && statusDialog.isAdded()){
      ((PaymentTerminalStatusDialogFragment)statusDialog).cancelPayment();
    }

    // Runs even when the info is null; this is the only callback path that dismisses this dialog
    // directly.
    PBLPrinterUtils.sendCardConfirmation(getApp(),paymentTerminalInfo);
    dismissAllowingStateLoss();
  }

  @Override public void onTerminalPaymentFailure(double amount,
      PaymentTerminalInfo paymentTerminalInfo,
      Exception ex,
      PaymentMethod paymentMethod) {
    // Like success, this stops the task and cancels the status dialog, but the pay dialog stays
    // open for another attempt.
    if(paymentTerminalTask != null) {
      paymentTerminalTask.unsubscribe(true);
    }

    if(paymentTerminalInfo != null) {
      paymentTerminalInfo.setAmount(amount);
    } else {
      // A fresh info object ensures sendCardCancellation always receives a non-null info carrying
      // the amount.
      paymentTerminalInfo = new PaymentTerminalInfo();
      paymentTerminalInfo.setAmount(amount);
    }
    if(statusDialog instanceof PaymentTerminalStatusDialogFragment && statusDialog.isAdded()){
      ((PaymentTerminalStatusDialogFragment)statusDialog).cancelPayment();
    }
    // The callback can arrive after the fragment is detached, so the toast is shown only while it
    // is added.
    if (isAdded()) {
      // Connection refusals and timeouts get their own message; every other exception, including
      // null, gets the general error.
      if (ex instanceof ConnectException || ex instanceof SocketTimeoutException) {
        showToast(R.string.payment_terminal_connection_error, 2);
      } else {
        showToast(R.string.payment_terminal_error, 2);
      }
    }
    PBLPrinterUtils.sendCardCancellation(getApp(),paymentTerminalInfo,amount);
  }

  /**
   * Stops the task and cancels the status dialog, then shows a toast only; no cancellation is
   * sent.
   */
  @Override public void onTerminalNotSupported() {
    if(paymentTerminalTask != null) {
      paymentTerminalTask.unsubscribe(true);
    }

    if(statusDialog instanceof PaymentTerminalStatusDialogFragment && statusDialog.isAdded()){
      ((PaymentTerminalStatusDialogFragment)statusDialog).cancelPayment();
    }

    showToast(R.string.terminal_not_supported, 2);
  }

  @Override public void onTerminalInfo(String info) {
    // Terminal progress text is forwarded to the status dialog only while that dialog is showing.
    if(statusDialog instanceof PaymentTerminalStatusDialogFragment && statusDialog.isAdded()){
      ((PaymentTerminalStatusDialogFragment)statusDialog).onInfo(info);
    }
  }

  @Override public void onTerminalProcessingPayment(boolean processingPayment) {
    if(statusDialog instanceof PaymentTerminalStatusDialogFragment && statusDialog.isAdded()){
      ((PaymentTerminalStatusDialogFragment)statusDialog).processingPayment(processingPayment);
    }
  }

  /**
   * Copies a SumUp TransactionInfo into a PaymentTerminalInfo, then passes it to
   * generatePaymentTerminalInfo as a sale for the inherited order, cashier and device.
   */
  private PaymentTerminalInfo buildTerminalInfo(TransactionInfo transactionInfo, Device device){
    PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo();
    paymentTerminalInfo.setTransactionStatus(mapTerminalStatus(transactionInfo.getStatus()));
    paymentTerminalInfo.setCurrencyCode(transactionInfo.getCurrency());
    paymentTerminalInfo.setTransactionCode(transactionInfo.getTransactionCode());
    // The transaction code is also used as the auth code.
    paymentTerminalInfo.setAuthCode(transactionInfo.getTransactionCode());
    // The foreign transaction id goes into the aid field, and the merchant code fills both mid and
    // posid.
    paymentTerminalInfo.setAid(transactionInfo.getForeignTransactionId());
    paymentTerminalInfo.setMid(transactionInfo.getMerchantCode());
    paymentTerminalInfo.setPosid(transactionInfo.getMerchantCode());
    if(transactionInfo.getCard() != null) {
      // Only the last four digits are stored as the PAN, and only when card details are present.
      paymentTerminalInfo.setPan(transactionInfo.getCard().getLast4Digits());
    }

    paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());

    // Receives the transaction's own amount and tip, not the value typed in this dialog.
    PaymentTerminalTransaction.generatePaymentTerminalInfo(getApp(), paymentTerminalInfo, order, currentCashier, device, PaymentTerminalTransaction.TransactionType.sale,
        transactionInfo.getAmount(), transactionInfo.getTipAmount());

    return paymentTerminalInfo;
  }


  private String mapTerminalStatus(String status) {
    // Maps SumUp status strings onto TerminalStatus names. "PENDING" and any unlisted value both
    // become unknown, and a null status throws NullPointerException from the switch.
    switch (status){
      case "FAILED":
        return TerminalStatus.error.name();
      case "SUCCESSFUL":
        return TerminalStatus.ok.name();
      case "PENDING":
        return TerminalStatus.unknown.name();
      case "CANCELLED":
        return TerminalStatus.skipped.name();
      default:
        return TerminalStatus.unknown.name();
    }
  }

  public void setCurrentCashier(User currentCashier) {
    this.currentCashier = currentCashier;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  /**
   * Resumes after SumUp login by parsing the field again the same way as onPayClicked; if still
   * not logged in, nothing happens.
   */
  public void handleSumUpLogin(){
    if (SumUpAPI.isLoggedIn()) {
      BigDecimal value = new BigDecimal(Double.parseDouble(editText.getText().toString().replace(",", ".")))
          .setScale(2, RoundingMode.HALF_UP);
      startSumUpPayment(value);
    }
  }

  public void handleSumUpSettings(){
    if (SumUpAPI.getCurrentMerchant() != null) {
      // Checks out the inherited order's gross total, not the value typed in this dialog.
      checkoutSumUpPayment(new BigDecimal(order.getGrossPriceTotal()));
    }
  }

  public void handleSumUpPayment(Intent data) {
    // Intents without extras or without the result code key are ignored.
    if (data == null || data.getExtras() == null || !data.getExtras().containsKey("smp-result-code")) {
      return;
    }

    // Only a result code of 1 counts as success; every other value takes the failure branch.
    int resultCode = data.getExtras().getInt("smp-result-code", 2);
    TransactionInfo transactionInfo = data.getExtras().getParcelable("tx-info");
    // Nothing happens when the transaction info or the device is missing, so no confirmation or
    // cancellation is sent.
    if(transactionInfo != null && device != null) {
      PaymentTerminalInfo paymentTerminalInfo = buildTerminalInfo(transactionInfo, device);
      paymentTerminalInfo.setAmount(transactionInfo.getAmount());
      // Success passes the credit_card payment method, not the paymentMethod field.
      if (resultCode == 1) {
        onTerminalPaymentSuccess(transactionInfo.getAmount(), paymentTerminalInfo,
            PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name()));
      } else {
        showToast(R.string.payment_terminal_error, 2);
        PBLPrinterUtils.sendCardCancellation(getApp(), paymentTerminalInfo, transactionInfo.getAmount());
      }
    }
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
}
