/*
 * Runs the payment screen for the current order. It works out what is left to pay from the order's
 * gross total and earlier payments, lets the cashier pick a method (three quick buttons plus a
 * spinner holding the rest) and enter an amount and tip, then routes the payment by method. Pay
 * passes through voucher redemption and permission patterns, processEnteredPayment turns the typed
 * text into a two-decimal local amount, and dispatchPayment hands it to the cash, card terminal,
 * Blik, Inpay, loyalty card, FROB voucher or default path. Terminal, Blik, Inpay and soft-POS
 * results come back through listener callbacks, sticky EventBus events or onActivityResult, and
 * most of them reach finishTerminalPayment. The shared state is amountLeftToPay,
 * selectedPaymentMethod, the tip field read by getTipValue, and paymentTask, which holds the
 * running terminal task between its start and its callbacks.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.pridalia.app2app.Amount;
import com.pridalia.app2app.ProvisionStatusBroadcastReceiver;
import com.pridalia.nexo.retailerapi.RTRAmountsResp;
import com.pridalia.nexo.retailerapi.RTRPaymentResponse;
import com.pridalia.nexo.retailerapi.RTRResultType;
import com.google.common.collect.Lists;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.calc.ServiceChargeHelper;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.device.terminal.factories.paxpep.PaxPePConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.eservice.EServiceSoftPosConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.PridaliaClient;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaErrorEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaProvisionStatusEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaProvisioningEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaResponseEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pep.PepSoftPosConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletResponseEvent;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.helpers.LoyaltyCardCalc;
import com.galmelor.poslib.helpers.VoucherReedemFailed;
import com.galmelor.poslib.helpers.external.InpayContainer;
import com.galmelor.poslib.interfaces.EServiceSoftPosInterface;
import com.galmelor.poslib.interfaces.OnBlikPaymentTask;
import com.galmelor.poslib.interfaces.OnLoyaltyCardErrorPayment;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.OnVoucherRedeem;
import com.galmelor.poslib.interfaces.PaxPePInterface;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.interfaces.PePSoftPosInterface;
import com.galmelor.poslib.tasks.BlikTerminalTask;
import com.galmelor.poslib.tasks.PaymentTerminalTask;
import com.galmelor.poslib.tasks.VerifyPaymentTerminalTask;
import com.galmelor.poslib.tasks.VoucherRedeemTask;
import com.galmelor.poslib.utils.CFDInfoContainer;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.fenvevo.merchant.Models.TransactionInfo;
import com.fenvevo.merchant.api.SumUpAPI;
import com.fenvevo.merchant.api.SumUpLogin;
import com.fenvevo.merchant.api.SumUpPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.viewmodels.PaymentViewModel;
import org.velterix.galmelor.adapters.PaymentSettingsAdapter;
import org.velterix.galmelor.enums.PaymentOption;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.BistroLoadingDialog;
import org.velterix.galmelor.fragments.dialogs.BlikCodeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CardConfirmationCopyDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CardRemindDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChoosePaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DiscountsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.InpayDialogFragment;
import org.velterix.galmelor.fragments.dialogs.LoginPaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PaymentBlikStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PaymentTerminalStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardPaymentErrorCardDialogFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDeliveryDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDepositDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientInvoiceDetailsFragment;
import org.velterix.galmelor.interfaces.OnBackFromCardRemindDialogFragment;
import org.velterix.galmelor.interfaces.OnBlikPayment;
import org.velterix.galmelor.interfaces.OnConfirmPaymentListener;
import org.velterix.galmelor.interfaces.OnDepositSettled;
import org.velterix.galmelor.interfaces.OnDiscountAppliedListener;
import org.velterix.galmelor.interfaces.OnInpayPayment;
import org.velterix.galmelor.interfaces.OnInpayPaymentTask;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;
import org.velterix.galmelor.interfaces.OnReceivedInvoiceNumberListener;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.loyalty.card.OnCardListPulledListener;
import org.velterix.galmelor.tasks.ClientDepositSettleTask;
import org.velterix.galmelor.tasks.GetInvoiceNumberTask;
import org.velterix.galmelor.tasks.GetInvoiceNumberTaskResponse;
import org.velterix.galmelor.tasks.InpayTerminalTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardClientListAsyncTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.helpers.ConfirmInvoicePrint;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.transfer.register.TrnRegisterResult;

/**
 * Implements many listener interfaces so that tasks, dialogs and terminal helpers call back
 * straight into this activity. Most callbacks below belong to one of them and end by recording a
 * payment, re-enabling Pay or showing a toast.
 */
public class PaymentActivity extends BaseOrderActivity implements OnReceivedInvoiceNumberListener, OnConfirmPaymentListener,
        OnDiscountAppliedListener, OnRefundNoteAdded, OnDepositSettled, OnTerminalPayment, OnBlikPayment, OnPaymentTerminalSelected,
        OnCardListPulledListener, OnInpayPayment, OnLoyaltyCardErrorPayment, DiscountsDialogFragment.RefreshOrderDiscountSettingsInterface,
        PaxPePInterface, PePSoftPosInterface, OnBackFromCardRemindDialogFragment, OnVoucherRedeem, EServiceSoftPosInterface {

    /**
     * Selects which field the num pad writes into: price fills the entered-cash field and tip
     * fills the tip field. inputTouchListener and showPaymentsSummary switch it, and numPadClick
     * and updateEnteredCashHint read it.
     */
    public enum InputMethod {
        price,
        tip
    }

    /**
     * Carries the amount and the full-payment flag through
     * LoyaltyCardPaymentErrorCardDialogFragment as an untyped tag. showLoyaltyCard and
     * payByLoyaltyCard cast it back and put both values into the LoyaltyCardActivity intent.
     */
    public static class LoyaltyCardPaymentErrorObject {
        private final BigDecimal amount;
        private final boolean fullPaid;
        public LoyaltyCardPaymentErrorObject(BigDecimal amount, boolean fullPaid) {
            this.amount = amount;
            this.fullPaid = fullPaid;
        }
    }

    @BindView(R.id.listview_payment_option) ListView optionListView;
    @BindView(R.id.button_pay) public Button pay;
    @BindView(R.id.edit_tip) EditText textViewTip;
    @BindView(R.id.spinner_payment_type) SpinnerWithSelectPrevious spinnerOtherPaymentTypes;
    @BindView(R.id.edit_cash) EditText editTextEnteredCash;
    @BindView(R.id.payment_rest) TextView textViewRest;
    @BindView(R.id.payment_value) TextView textViewPayment;
    @BindView(R.id.payment_text_view_left_to_pay) TextView textViewLeftToPay;
    @BindView(R.id.payment_row_tip) ViewGroup tableRowTip;
    @BindView(R.id.payment_row_left_to_pay) TableRow tableRowLeftToPay;
    @BindView(R.id.payment_row_payments_list) TableRow tableRowPaymentsList;
    @BindView(R.id.payment_text_view_payments_list) TextView textViewPaymentsList;

    /**
     * These three quick buttons may be missing from the layout. Labels, listeners and selection
     * states are set only after null checks, and most of those checks require all three buttons.
     */
    @Nullable @BindView(R.id.button_cash) public Button payFirstMethod;
    @Nullable @BindView(R.id.button_credit_card) public Button paySecondMethod;
    @Nullable @BindView(R.id.button_loyalty_card) public Button payThirdMethod;

    /**
     * Cashier from getCurrentCashier. It is the default authorizing user and is handed to every
     * terminal task. onCreate closes the screen as cancelled when it is null, so later code can
     * rely on it.
     */
    private User cashier;
    private PaymentSettingsAdapter paymentSettingsAdapter;
    /**
     * The running terminal, Blik or Inpay task. It is set when a payment starts and read back in
     * the callbacks for its amount and to unsubscribe. After recreation it is taken back from a
     * restored PaymentTerminalStatusDialogFragment.
     */
    private PaymentTaskInterface paymentTask;
    /**
     * Method that Pay will use. Quick buttons, the spinner and the order's requested method set
     * it. payCreditCard, payVoucherFrob and onBlikTransactionCreated overwrite it with the generic
     * method for their payment type.
     */
    private PaymentMethod selectedPaymentMethod;
    private PaymentMethod firstPaymentMethod;
    private PaymentMethod secondPaymentMethod;
    private PaymentMethod thirdPaymentMethod;
    /**
     * Requested method as it was when the screen opened. finish compares it by reference with the
     * current one to detect that a delivery-settlement order got a different requested method
     * here.
     */
    private PaymentMethod originalRequestedMethod;

    /**
     * While true, the next spinner selection callback is swallowed and only resets the flag to
     * false. As a result, the callbacks caused by setAdapter and setSelection(0) do not apply a
     * method, and only later selections do.
     */
    private boolean spinnerSelectionEnabled = true;
    /**
     * Num pad working buffer, using a comma as the decimal sign. It mirrors the field that
     * inputMethod points at, and numPadClick writes it back into that field after each key.
     */
    private String enteredCashText = "";
    /**
     * Order gross total minus the subtotals of payments already recorded, without the tip.
     * setupPaymentInfo recomputes it. Example: a 100.00 total with one 30.00 payment gives 70.00.
     */
    private double amountLeftToPay;
    /**
     * True while this screen has put a global discount on the order (RW or a method's own
     * discount). It survives recreation through the saved state. finish removes that discount when
     * the order is still open and has no payment.
     */
    private boolean globalDiscountApplied = false;
    /**
     * Once set, it stays set. If any earlier payment's method or the method now used is
     * probationary, every later PaymentSettings is marked as trial.
     */
    private boolean trialOrder = false;
    private boolean fromDeliverySettlement = false;
    /**
     * Set by onVoucherRedeem after a successful redemption, so that the repeated payClick skips
     * VoucherRedeemTask and goes on to pay.
     */
    private boolean voucherRedeemed = false;
    private InputMethod inputMethod = InputMethod.price;

    /**
     * Backing list for the spinner; spinner positions index straight into it. After onCreate it no
     * longer holds the three quick-button methods. RW methods are removed once the order has any
     * payment.
     */
    private List paymentMethods;
    private LoyaltyCardClientListAsyncTask loyaltyClientListTask;

    /**
     * Builds the screen. It picks the layout, splits off the quick methods, restores flags, bails
     * out when there is no order, cashier or method, wires the fields and lists, reattaches
     * dialogs that survived recreation, and registers for broadcasts and events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TM mode uses its own theme and layout and locks the orientation to sensor portrait. The
        // quick-button split below is also skipped in TM.
        if (isTm()) {
            setTheme(R.style.AppActivityTMTheme);
            setContentView(R.layout.activity_tm_payment);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setContentView(R.layout.activity_payment);
        }

        // Binds the @BindView fields. Every view access below depends on this call having run
        // first.
        ButterKnife.bind(this);

        // The first three methods are moved onto the quick buttons and removed from the list, so
        // the spinner only offers the rest. This branch runs only with at least three methods.
        // With fewer, the size check further down cancels the screen.
        paymentMethods = PaymentMethod.getPaymentMethods();
        // Passes whether the loyalty card module is disabled for the current location. The
        // returned method is not used here; only the list is affected.
        PaymentMethod.removeAndGetMethod(paymentMethods, !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, getApp().getCurrentLocation()));
        // Moves the first three methods onto the quick buttons. Each remove(0) shifts the next
        // method to index 0, so get(0) is read three times.
        if(paymentMethods.size() >= 3 && !isTm()) {
            firstPaymentMethod = (PaymentMethod) paymentMethods.get(0);
            paymentMethods.remove(0);
            secondPaymentMethod = (PaymentMethod) paymentMethods.get(0);
            paymentMethods.remove(0);
            thirdPaymentMethod = (PaymentMethod) paymentMethods.get(0);
            paymentMethods.remove(0);
        } else {
            // In TM, or with fewer than three methods, firstPaymentMethod and secondPaymentMethod
            // stay null and only the third slot gets the cash method. Code that needs a default
            // falls back to paymentMethods.get(0).
            thirdPaymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.cash.name());
        }

        if(payFirstMethod != null && firstPaymentMethod != null) {
            payFirstMethod.setText(firstPaymentMethod.getShortName());
        }
        if(paySecondMethod != null && secondPaymentMethod != null) {
            paySecondMethod.setText(secondPaymentMethod.getShortName());
        }
        if(payThirdMethod != null && thirdPaymentMethod != null) {
            payThirdMethod.setText(thirdPaymentMethod.getShortName());
        }

        // A recreated instance reads both flags from the keys that onSaveInstanceState wrote. A
        // fresh start resets the discount flag and takes delivery settlement from the intent
        // extra.
        if (savedInstanceState != null) {
            globalDiscountApplied = savedInstanceState.getBoolean("bundle_filter", false);
            fromDeliverySettlement = savedInstanceState.getBoolean("payment_from_delivery_settlement", false);
        } else {
            globalDiscountApplied = false;
            fromDeliverySettlement = getIntent().getBooleanExtra("payment_from_delivery_settlement", false);
        }

        // orderReceiver comes from the base class. Scanner progress, scanned-object and CFD
        // actions reach this screen through it. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions.
        if (orderReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_scanned_object");
            filter.addAction("action_find_object_by_scanner_show_progress");
            filter.addAction("action_find_object_by_scanner_hide_progress");
            filter.addAction("action_cfd_event");
            ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        cashier = getCurrentCashier();
        // Nothing on this screen works without an order and a cashier, so it closes as cancelled
        // before any view is set up.
        if (getCurrentOrder() == null || cashier == null) {
            finishWithResult(RESULT_CANCELED, null, null);
            return;
        }
        originalRequestedMethod = getCurrentOrder().getRequestedPaymentMethod();
        // Re-reads the full method list, not the trimmed one. With fewer than three methods the
        // screen shows an error toast and closes as cancelled.
        if (PaymentMethod.getPaymentMethods().size() < 3) {
            showToast(R.string.bistro_error_payment_methods, 2);
            finishWithResult(RESULT_CANCELED, null, null);
            return;
        }

        // Only TM mode watches typing in the two fields directly. In the other layout numPadClick
        // changes the fields and calls the update methods itself.
        if (isTm()) {
            editTextEnteredCash.addTextChangedListener(cashTextWatcher);
            textViewTip.addTextChangedListener(tipTextWatcher);
        }
        // Created before setupPaymentInfo because, when the order already has payments,
        // showPaymentsSummary calls setDeposit on this adapter.
        paymentSettingsAdapter = new PaymentSettingsAdapter(this, isTm());
        // The order of these calls matters. setupPaymentInfo sets amountLeftToPay, which
        // setupSpinner needs for its names. setupPaymentMethod and selectRequestedPaymentMethod
        // run last so their choice replaces the spinner's default first entry.
        setupPaymentInfo();
        setupOptionList();
        setupListeners();
        setupSpinner();
        setupPaymentMethod(savedInstanceState);
        selectRequestedPaymentMethod();

        // After recreation, a terminal status dialog that is still showing gets this activity as
        // its listener again and hands back its task. Terminal callbacks then find paymentTask
        // set.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()) instanceof PaymentTerminalStatusDialogFragment) {
            PaymentTerminalStatusDialogFragment fragment = (PaymentTerminalStatusDialogFragment) getSupportFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.setListener(this);
            }
            setBistroDialogFragment((BistroDialogFragment) getSupportFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()));
            if (getBistroDialogFragment() != null) {
                paymentTask = ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).getTask();
            }
        }

        // A restored Blik code dialog is reattached the same way, so a code entered after rotation
        // still reaches onBlikT6Code.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(BlikCodeDialogFragment.class.getSimpleName()) instanceof BlikCodeDialogFragment) {
            BlikCodeDialogFragment fragment = (BlikCodeDialogFragment) getSupportFragmentManager().findFragmentByTag(BlikCodeDialogFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.setListener(this);
                setBistroDialogFragment(fragment);
            }
        }

        // A pending invoice confirmation dialog keeps its ConfirmInvoicePrint listener, which
        // pointed at the old activity instance; here it is pointed at this one.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName()) instanceof BistroErrorDialog) {
            BistroErrorDialog dialog = (BistroErrorDialog) getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName());
            if (dialog != null && dialog.getOnClickListener() instanceof ConfirmInvoicePrint) {
                ((ConfirmInvoicePrint) dialog.getOnClickListener()).setActivity(this);
            }
        }

        // Registered after setup on purpose. Sticky events are delivered as soon as registration
        // happens, and their handlers read amountLeftToPay, views and the cashier.
        EventBus.getDefault().register(this);

        // The reminder is shown only on a fresh start, only for orders with remind-card items, not
        // yet reminded and without a loyalty card. clientCardRemind sets the reminded flag.
        // Posting the call shows the dialog after onCreate has finished.
        if (savedInstanceState == null && getCurrentOrder().hasRemindClientCardItems() && !getCurrentOrder().isCardReminded() && !getCurrentOrder().isLoyaltyCard()) {
            getHandler().post(this::handleIntentNotification);
        }
    }

    /**
     * Opens the card reminder dialog. Its answer comes back through clientCardRemind.
     */
    private void handleIntentNotification() {
        showDialogFragment(CardRemindDialogFragment.newInstance(), new Bundle());
    }

    /**
     * ViewModelProvider returns the same PaymentViewModel for this activity on every call, so
     * repeated calls share one instance.
     */
    @Override
    public PaymentViewModel getViewModel() {
        return new ViewModelProvider(this).get(PaymentViewModel.class);
    }

    /**
     * Recomputes amountLeftToPay and refreshes the cash hint, the total and the tip row.
     * updateOrder calls it after each recalculation, so it must stay cheap and free of side
     * effects on the order.
     */
    public void setupPaymentInfo() {

        // With earlier payments, what is left is the gross total minus their subtotals. Example: a
        // 120.00 total with payments of 50.00 and 20.00 leaves 50.00. Any deposit payment turns on
        // the deposit flag for the summary.
        if (!getCurrentOrder().getPayments().isEmpty()) {
            boolean isDeposit = false;
            double amountPaid = 0.0d;
            for (Payment element : getCurrentOrder().getPayments()) {
                amountPaid = amountPaid + element.getSubtotalAmount();
                if (element.isDeposit()) {
                    isDeposit = true;
                }
            }

            amountLeftToPay = getCurrentOrder().getGrossPriceTotal() - amountPaid;
            showPaymentsSummary(amountPaid, isDeposit);
        } else {
            amountLeftToPay = getCurrentOrder().getGrossPriceTotal();
        }

        // The hint shows what an empty field would pay: what is left plus the tip, converted for a
        // currency method by updateEnteredCashHint.
        if (selectedPaymentMethod != null) {
            updateEnteredCashHint();
        } else {
            editTextEnteredCash.setText("");
            editTextEnteredCash.setHint(PBLStringUtils.getMoneyString(amountLeftToPay + getTipValue().doubleValue(), getApp()));
        }

        textViewPayment.setText(String.format(Locale.getDefault(), "%.2f", getCurrentOrder().getGrossPriceTotal()));

        // Hidden when the tips module is off. The tip field itself remains, and getTipValue still
        // reads it.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, getApp().getCurrentLocation())) {
            tableRowTip.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the spinner from paymentMethods and selects its first entry. The method actually used
     * is set later by setupPaymentMethod.
     */
    public void setupSpinner() {
        setupPaymentButtonLabels(paymentMethods);

        // Once the order has a payment, RW methods are removed, so RW cannot be chosen for a later
        // part payment.
        if (!getCurrentOrder().getPayments().isEmpty()) {
            for (Iterator<PaymentMethod> it = paymentMethods.iterator(); it.hasNext(); ) {
                PaymentMethod paymentMethod = it.next();
                if (paymentMethod.isRW()) {
                    it.remove();
                }
            }
        }
        // Default choice only. setupPaymentMethod replaces it straight after onCreate calls this.
        if (paymentMethods.size() > 0) {
            selectedPaymentMethod = ((PaymentMethod) paymentMethods.get(0));
        }

        ArrayAdapter<String> spinnerAdapter;
        if (isTm()) {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_tm_payment, PaymentMethod.getPaymentMethodsNamesArray(paymentMethods, amountLeftToPay));
        } else {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_payment, PaymentMethod.getPaymentMethodsNamesArray(paymentMethods, amountLeftToPay));
        }
        spinnerAdapter.setDropDownViewResource(isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
        spinnerOtherPaymentTypes.setAdapter(spinnerAdapter);
        // The listener is attached after the adapter. The callback caused by setSelection(0) is
        // swallowed because spinnerSelectionEnabled starts as true.
        spinnerOtherPaymentTypes.setOnItemSelectedListener(spinnerItemSelectedListener);

        if (paymentMethods.size() > 0) {
            spinnerOtherPaymentTypes.setSelection(0);
        }
    }

    /**
     * For methods with a currency factor other than 1, the matching quick button shows the
     * remaining amount in that currency, rounded up. Example: 100.00 left at factor 4.00 shows
     * (25.00). Matching is by type against the spinner list, from which onCreate removed the three
     * quick methods, so a button is relabelled only when another method of its type is still
     * listed.
     */
    private void setupPaymentButtonLabels(List paymentMethods) {
        if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
            for (Iterator it = paymentMethods.iterator(); it.hasNext(); ) {
                PaymentMethod paymentMethod = (PaymentMethod) it.next();

                if (paymentMethod.getCurrencyFactor() != 1 && amountLeftToPay > 0) {
                    if (paymentMethod.getType().equals(firstPaymentMethod.getType())) {
                        payFirstMethod.setText(String.format("%s (%.2f)", paymentMethod.getShortName(), PBLUtils.roundUp(amountLeftToPay / paymentMethod.getCurrencyFactor())));
                    } else if (paymentMethod.getType().equals(secondPaymentMethod.getType())) {
                        paySecondMethod.setText(String.format("%s (%.2f)", paymentMethod.getShortName(), PBLUtils.roundUp(amountLeftToPay / paymentMethod.getCurrencyFactor())));
                    } else if (paymentMethod.getType().equals(thirdPaymentMethod.getType())) {
                        payThirdMethod.setText(String.format("%s (%.2f)", paymentMethod.getShortName(), PBLUtils.roundUp(amountLeftToPay / paymentMethod.getCurrencyFactor())));
                    }
                }
            }
        }
    }

    /**
     * Chooses the starting method. In order of priority: a type saved across recreation, then the
     * order's requested method, then the first quick method. It then applies the chosen method.
     */
    public void setupPaymentMethod(Bundle savedInstanceState) {
        if (getCurrentOrder() != null && getCurrentOrder().getRequestedPaymentMethod() != null) {

            // The requested method is refreshed from the database only when the order is already
            // stored in orders.
            if (PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())) {
                getCurrentOrder().getRequestedPaymentMethod().refresh();
            }

            selectedPaymentMethod = getCurrentOrder().getRequestedPaymentMethod();
        } else {
            // Without a requested method, the first quick method is used, or the first list entry
            // when no quick methods were set up (TM).
            selectedPaymentMethod = firstPaymentMethod == null ? (PaymentMethod) paymentMethods.get(0) : firstPaymentMethod;
        }
        // A saved type from onSaveInstanceState overrides both, so rotation keeps the user's
        // choice. An unknown type leaves the earlier pick in place.
        if (savedInstanceState != null && savedInstanceState.containsKey("bundle_payment_method")) {
            PaymentMethod tempPaymentMethod = PaymentMethod.getPaymentMethodForPaymentType(savedInstanceState.getString("bundle_payment_method"));
            if (tempPaymentMethod != null) {
                selectedPaymentMethod = tempPaymentMethod;
            }
        }

        // cancelRW is false because there is no RW state to undo at start. For an unpaid order
        // this still applies an RW or method discount.
        applyPaymentMethod(false, selectedPaymentMethod, cashier);
    }

    /**
     * Wires the quick buttons, when all three exist, and the touch listeners that choose the num
     * pad target. The cash field starts as the selected one.
     */
    private void setupListeners() {

        if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
            payFirstMethod.setOnClickListener(paymentButtonClickListener);
            paySecondMethod.setOnClickListener(paymentButtonClickListener);
            payThirdMethod.setOnClickListener(paymentButtonClickListener);
        }

        // Both fields share one touch listener that switches the num pad target. It returns false,
        // so the fields still handle the touch themselves.
        textViewTip.setOnTouchListener(inputTouchListener);
        editTextEnteredCash.setOnTouchListener(inputTouchListener);
        editTextEnteredCash.setSelected(true);
    }

    /**
     * Marks the order as trial if an earlier payment used a probationary method, then attaches the
     * option list and its click handler.
     */
    private void setupOptionList() {

        // Each payment's method is refreshed before its probationary flag is read. The loop stops
        // at the first probationary payment.
        for (Payment payment : getCurrentOrder().getPayments()) {
            payment.getMethod().refresh();
            if (payment.getMethod().isProbationaryOrder()) {
                trialOrder = true;
                break;
            }
        }

        optionListView.setAdapter(paymentSettingsAdapter);
        optionListView.setOnItemClickListener(this::onPaymentOptionSelected);
    }

    /**
     * Filters option clicks before PaymentSettingsAdapter handles them.
     */
    private void onPaymentOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        PaymentOption selected = (PaymentOption) parent.getAdapter().getItem(position);
        // During delivery settlement only the payment type option reacts. With an RW method
        // selected, discounts are refused with a toast.
        if (fromDeliverySettlement && selected != PaymentOption.payment_type) {
            return;
        } else if (selectedPaymentMethod != null && selectedPaymentMethod.isRW() && selected == PaymentOption.discounts) {
            showToast(R.string.payment_select_discount_for_rw_toast, 0);
            return;
        }
        paymentSettingsAdapter.handleButton(selected);
    }

    /**
     * Applies a method chosen in the spinner. The callbacks caused by setting the adapter or
     * resetting the list are skipped through spinnerSelectionEnabled.
     */
    private final AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!spinnerSelectionEnabled) {

                // position indexes paymentMethods, from which the adapter was built, so the list
                // and the adapter must stay in step.
                selectedPaymentMethod = (PaymentMethod) paymentMethods.get(position);
                updateEnteredCashHint();

                // cancelRW is the new method's RW flag. When RW is chosen again,
                // applyPaymentMethod first restores the items from the earlier RW preparation and
                // then applies RW anew.
                applyPaymentMethod(selectedPaymentMethod.isRW(), selectedPaymentMethod, cashier);

                // White text marks the spinner entry as the active choice in the non-TM layout.
                // The quick buttons set the selector colour back.
                if (!isTm() && selectedPaymentMethod != null && parent.getChildAt(0) != null) {
                        ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                    }

            }
            // Every callback ends with the flag false, so after one swallowed callback all later
            // selections apply.
            spinnerSelectionEnabled = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Chooses the num pad target by the touched field and loads that field's text into
     * enteredCashText, so digits continue from what the field shows.
     */
    private final View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.edit_cash) {
                inputMethod = InputMethod.price;
                enteredCashText = editTextEnteredCash.getText().toString();
                textViewTip.setSelected(false);
                editTextEnteredCash.setSelected(true);
            } else if (v.getId() == R.id.edit_tip) {
                inputMethod = InputMethod.tip;
                enteredCashText = textViewTip.getText().toString();
                textViewTip.setSelected(true);
                editTextEnteredCash.setSelected(false);
            }
            return false;
        }
    };

    /**
     * Applies the fixed method of the tapped quick button. cancelRW is the previous method's RW
     * flag, so leaving an RW method restores the order items that RW had prepared.
     */
    private final View.OnClickListener paymentButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_cash) {
                // The spinner text goes back from white to the selector colour so it no longer
                // looks chosen.
                if(!isTm()) {
                    ((TextView) spinnerOtherPaymentTypes.getSelectedView()).setTextColor(ContextCompat.getColorStateList(v.getContext(), R.color.textview_user_selector_color));
                }
                applyPaymentMethod(selectedPaymentMethod.isRW(), firstPaymentMethod, cashier);
                // The hint and rest are refreshed because the new method may have another currency
                // factor.
                updateEnteredCashHint();
                updateRestDisplay();
            } else if (v.getId() == R.id.button_credit_card) {
                if(!isTm()) {
                    ((TextView) spinnerOtherPaymentTypes.getSelectedView()).setTextColor(ContextCompat.getColorStateList(v.getContext(), R.color.textview_user_selector_color));
                }
                applyPaymentMethod(selectedPaymentMethod.isRW(), secondPaymentMethod, cashier);
                updateEnteredCashHint();
                updateRestDisplay();
            } else if (v.getId() == R.id.button_loyalty_card) {
                if(!isTm()) {
                    ((TextView) spinnerOtherPaymentTypes.getSelectedView()).setTextColor(ContextCompat.getColorStateList(v.getContext(), R.color.textview_user_selector_color));
                }
                applyPaymentMethod(selectedPaymentMethod.isRW(), thirdPaymentMethod, cashier);
                updateEnteredCashHint();
                updateRestDisplay();
            }
        }
    };

    private final TextWatcher cashTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps at most two decimals after a comma or a dot: typing 12,345 rewrites the field
            // to 12,34. setText fires this watcher again, so the early return leaves
            // updateRestDisplay to that nested call.
            enteredCashText = editTextEnteredCash.getText().toString();
            if (enteredCashText.contains(",")) {
                String[] temp = enteredCashText.split(",");
                if (temp.length > 1) {
                    if (temp[1].length() > 2) {
                        editTextEnteredCash.setText(temp[0] + "," + temp[1].substring(0, 2));
                        editTextEnteredCash.setSelection(editTextEnteredCash.getText().length());
                        return;
                    }
                }
            }
            else if (enteredCashText.contains(".")) {
                String[] temp = enteredCashText.split("\\.");
                if (temp.length > 1) {
                    if (temp[1].length() > 2) {
                        editTextEnteredCash.setText(temp[0] + "." + temp[1].substring(0, 2));
                        editTextEnteredCash.setSelection(editTextEnteredCash.getText().length());
                        return;
                    }
                }
            }
            updateRestDisplay();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final TextWatcher tipTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Truncates the tip to two decimals the same way. Unlike the cash watcher it goes on
            // after rewriting, so the hint and the CFD are still updated.
            String value = textViewTip.getText().toString();
            if (value.contains(",")) {
                String[] temp = value.split(",");
                if (temp.length > 1) {
                    if (temp[1].length() > 2) {
                        textViewTip.setText(temp[0] + "," + temp[1].substring(0, 2));
                        textViewTip.setSelection(textViewTip.getText().length());
                        CFDEvent.sendServerTip(getCurrentOrder(), getTipValue().doubleValue(), getApp());
                    }
                }
            } else if (value.contains(".")) {
                String[] temp = value.split("\\.");
                if (temp.length > 1) {
                    if (temp[1].length() > 2) {
                        textViewTip.setText(temp[0] + "." + temp[1].substring(0, 2));
                        textViewTip.setSelection(textViewTip.getText().length());
                        CFDEvent.sendServerTip(getCurrentOrder(), getTipValue().doubleValue(), getApp());
                    }
                }
            }
            // The cash hint includes the tip, so it is rebuilt on each tip change.
            // updateEnteredCashHint also clears any typed cash amount.
            if (selectedPaymentMethod != null) {
                updateEnteredCashHint();
            } else {
                editTextEnteredCash.setText("");
                editTextEnteredCash.setHint(PBLStringUtils.getMoneyString(amountLeftToPay + getTipValue().doubleValue(), getApp()));
            }
            // Sends the current tip, as read by getTipValue, to the CFD on every change.
            CFDEvent.sendServerTip(getCurrentOrder(), getTipValue().doubleValue(), getApp());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Entry point of Pay. It redeems vouchers first, then asks for a pattern where permissions
     * require one, and continues in checkRefundAndPay with the user who authorizes the payment.
     */
    @OnClick(R.id.button_pay)
    public void payClick() {
        // Vouchers are redeemed before paying. onVoucherRedeem sets voucherRedeemed and calls
        // payClick again, so the rest of this method runs on that second pass.
        if (!voucherRedeemed && getCurrentOrder().hasVouchers()) {
            VoucherRedeemTask verifyVoucherTask = new VoucherRedeemTask(getApp(), getCurrentOrder().getVoucherCode());
            verifyVoucherTask.subscribe(this);
        } else {
            // For RW: if any user is permitted for this method id, the per-cashier permission
            // check decides. Otherwise the stock depletion permission is checked against the
            // order's transaction id.
            if (selectedPaymentMethod.isRW()) {
                if (PBLDbUtils.isAnyUserPermitted(selectedPaymentMethod.getId().toString())) {
                    if (PBLDbUtils.shouldAskForPermission(getApp(), cashier, selectedPaymentMethod.getId().toString(), getPaymentPermissionMessage(selectedPaymentMethod))) {
                        Intent intent = LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(), getString(R.string.pattern_operation_payment_method), null, "select_payment_method", "Order", getPaymentPermissionMessage(selectedPaymentMethod));
                        intent.putExtra("action_check_permissible", true);
                        intent.putExtra("bundle_permissible_id", selectedPaymentMethod.getId().toString());
                        openActivityForResult(intent, LockPatternActivity.class, this::handlePaymentPermissionResult);
                    } else {
                        checkRefundAndPay(cashier);
                    }
                } else {
                    if (shouldAskForPermission("payment_type_stock_depletion", "StockDepletion", getCurrentOrder().getTransactionId())) {
                        openActivityForResult(LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(), getString(R.string.pattern_operation_payment_type_stock_depletion), null, "payment_type_stock_depletion", "StockDepletion", getCurrentOrder().getTransactionId()),
                                LockPatternActivity.class, this::handleStockDepletionResult);
                    } else {
                        checkRefundAndPay(cashier);
                    }
                }
            } else {
                // For other methods, the pattern is asked only when the cashier needs permission
                // for this method id. The message names the order and the method.
                if (PBLDbUtils.shouldAskForPermission(getApp(), cashier, selectedPaymentMethod.getId().toString(), getPaymentPermissionMessage(selectedPaymentMethod))) {
                    Intent intent = LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(), getString(R.string.pattern_operation_payment_method), null, "select_payment_method", "Order", getPaymentPermissionMessage(selectedPaymentMethod));
                    intent.putExtra("action_check_permissible", true);
                    intent.putExtra("bundle_permissible_id", selectedPaymentMethod.getId().toString());
                    openActivityForResult(intent, LockPatternActivity.class, this::handlePaymentPermissionResult);
                } else {
                    checkRefundAndPay(cashier);
                }
            }
        }
    }

    /**
     * On devices where PBLUtils.isNovitusNext is true, Enter from input device id 1 acts as Pay.
     * Returning false without calling super keeps that key from reaching the views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (PBLUtils.isNovitusNext() && event.getDeviceId() == 1 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            payClick();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Resumes payClick after the method permission pattern. A null intent means it was not
     * confirmed and nothing happens.
     */
    private void handlePaymentPermissionResult(Intent intent) {
        if (intent == null) {
            return;
        }
        // The user who confirmed the pattern becomes the authorizing user. The cashier is used
        // when none came back.
        User user = (User) intent.getSerializableExtra("user");
        checkRefundAndPay(user != null ? user : cashier);
    }

    /**
     * Message shown on the pattern screen and checked by permissions: operation, order label with
     * transaction id, and method name, joined by " - ".
     */
    private String getPaymentPermissionMessage(PaymentMethod paymentMethod) {
        return getString(R.string.pattern_operation_payment_method)
        + " - " + getString(R.string.delivery_settlement_settle_order_number) + getCurrentOrder().getTransactionId()
        + " - " + paymentMethod.getName();
    }

    /**
     * Like handlePaymentPermissionResult, a null intent means the pattern screen was cancelled.
     */
    private void handleStockDepletionResult(Intent intent) {
        if (intent == null) {
            return;
        }
        // The user who entered the pattern, or the cashier, is passed on as the authorizer of the
        // RW payment.
        User user = (User) intent.getSerializableExtra("user");
        checkRefundAndPay(user != null ? user : cashier);
    }

    /**
     * RW with the internal-expense reason setting asks for a refund note first. refundNoteAdded
     * then resumes with validateAndPay and the user chosen in that dialog.
     */
    private void checkRefundAndPay(User user) {
        if (selectedPaymentMethod.isRW() && RefundSettings.askForReasonInternalExpense()) {
            RefundDialogFragment refundDialogFragment = RefundDialogFragment.newInstance(getCurrentOrder(), this, cashier, user);
            refundDialogFragment.show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
        } else {
            validateAndPay(user);
        }
    }

    /**
     * When the loyalty card order check asks for it, the points pattern comes first and
     * handleLoyaltyPointsResult resumes with processEnteredPayment.
     */
    private void validateAndPay(User user) {
        if(PBActivityUtils.validateLoyaltyCardOrder(getCurrentOrder())) {
            showLoyaltyPointsPattern();
        } else {
            processEnteredPayment(user);
        }
    }

    /**
     * Turns the typed text into the local amount and the target (rest plus tip), runs the amount
     * checks and calls dispatchPayment with a full or partial flag. Some cases stop with a toast
     * or the part-payment dialog instead.
     */
    private void processEnteredPayment(User user) {

        // Accepts a comma or a dot as the decimal sign. An unparsable value becomes 0 and later
        // hits the not-enough-money check. An empty field means the whole rest plus the tip.
        String strPaymentValue = editTextEnteredCash.getText().toString().replace(',', '.');
        if(!strPaymentValue.isEmpty()) {
            try {
                Double.valueOf(strPaymentValue);
            }
            catch(NumberFormatException e) {
                strPaymentValue = "0";
            }
        }
        // The typed value is in the method's currency. Multiplying by its factor gives the local
        // amount, rounded up to cents: 25.00 at factor 3.87 gives 96.75.
        BigDecimal paymentValue = new BigDecimal(strPaymentValue.isEmpty() ? (amountLeftToPay + getTipValue().doubleValue()) : Double.valueOf(strPaymentValue), MathContext.DECIMAL64)
            .setScale(2, RoundingMode.HALF_UP);
        final BigDecimal multiplier = new BigDecimal(selectedPaymentMethod.getCurrencyFactor(), MathContext.DECIMAL64);
        // Target amount: what is left plus the tip, so 70.00 left with a 5.00 tip gives 75.00.
        final BigDecimal grossPriceTotal = new BigDecimal(amountLeftToPay + getTipValue().doubleValue(), MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP);
        paymentValue = paymentValue.multiply(multiplier, MathContext.DECIMAL64).setScale(2, RoundingMode.CEILING);

        // A currency method that gives no change cannot overpay; the converted amount is capped at
        // the target.
        if (selectedPaymentMethod.getCurrencyFactor() != 1 && !selectedPaymentMethod.isChangeAllowed() && paymentValue.compareTo(grossPriceTotal) == 1) {
            paymentValue = grossPriceTotal;
        }

        // If the order's active global discount is this method's own discount, the authorizing
        // user and the method name are recorded on it.
        if (selectedPaymentMethod.getDiscount() != null) {
            AppliedDiscount temp = getCurrentOrder().getActiveGlobalDiscount();
            if (temp != null && selectedPaymentMethod.getDiscount().equals(temp.getDiscount())) {
                if (user != null) {
                    temp.setAuthorizedByUser(user);
                    temp.setAuthorizedBy(user.getFullNameOrEmail() + " - " + selectedPaymentMethod.getName());
                }
            }
        }
        // RW and free-sale loyalty card skip the amount checks and always go on as a full payment.
        if (!selectedPaymentMethod.isRW() && !(selectedPaymentMethod.isLoyaltyCard() && selectedPaymentMethod.isFreeSale())) {

            // Fires only for a zero amount while something is still to pay.
            if (paymentValue.doubleValue() == 0 && paymentValue.doubleValue() < grossPriceTotal.doubleValue()) {
                showToast(R.string.payment_not_enought_money, 2);
            }
           else if (paymentValue.doubleValue() < getTipValue().doubleValue()) {
                showToast(R.string.payment_not_enough_tip, 2);
            }
           else if (paymentValue.doubleValue() == getTipValue().doubleValue() && paymentValue.doubleValue() != 0.0) {
                showToast(R.string.payment_not_enought_money, 2);
            }
           else if (paymentValue.doubleValue() < grossPriceTotal.doubleValue() && getCurrentOrder().getPayments().isEmpty()) {
                if (fromDeliverySettlement) {
                    showToast(R.string.delivery_pay_multipayment, 2);
                    return;
                }
                BistroErrorDialog dialog = new BistroErrorDialog();
                Bundle bundle = new Bundle();
                bundle.putString("dialog_title", getString(R.string.order_pay_part_title));
                bundle.putString("dialog_message", getString(R.string.order_pay_part));
                bundle.putBoolean("bundle_deposit", paymentSettingsAdapter.isDeposit());
                bundle.putDouble("dialog_amount", paymentValue.doubleValue());
                bundle.putSerializable("dialog_alert", AlertType.paymentAlert);
                showDialogFragment(dialog, bundle);
            }
            else if (paymentValue.doubleValue() < grossPriceTotal.doubleValue()) {
                dispatchPayment(paymentValue, grossPriceTotal, false);
            } else {
                // Change is rounded down to cents: 100.00 paid against 96.75 gives 3.25.
                BigDecimal change = paymentValue.subtract(grossPriceTotal, MathContext.DECIMAL64).setScale(2, RoundingMode.FLOOR);
                //if the price produced by the currency factor is not match the actual price we must allow for some small error
                //like when PLN on the exchange shows 3.87 per 1 EUR, if you multiply back 0.01 * 3.87 you will receive 0.03868 (not 0.0387),
                if (!selectedPaymentMethod.isChangeAllowed() && change.setScale(2, RoundingMode.HALF_UP).compareTo(multiplier.multiply(BigDecimal.valueOf(0.01)).setScale(2, RoundingMode.CEILING)) < 0
                        && change.compareTo(BigDecimal.ZERO) >= 0) {
                    // With factor 3.87 the tolerance is 0.0387, rounded up to 0.04. A 0.03
                    // overshoot for a method without change is dropped, and exactly the target is
                    // recorded.
                    paymentValue = grossPriceTotal;
                }
                dispatchPayment(paymentValue, grossPriceTotal, true);
            }
        } else {
            dispatchPayment(paymentValue, grossPriceTotal, true);
        }
    }

    /**
     * PBLUtils.onPaymentTypeSelected records the payment. The screen closes only for a full
     * payment. For a partial one it stays open for the next payment: the tip went with this part,
     * and the screen shows what is left.
     */
    private void finishPayment(PaymentSettings paymentSettings) {
        Order order = getCurrentOrder();

        // When onPaymentTypeSelected returns false, the screen stays as it is: it neither closes
        // nor refreshes.
        if (PBLUtils.onPaymentTypeSelected(order, cashier, paymentSettings, this)) {
            if (paymentSettings.isFullPayment()) {
                CFDEvent.completeOrder(getApp());
                finishWithOkResult(paymentSettings, order);
            } else {
                textViewTip.setText("");
                // Recalculates the order and rebuilds the summary, which now lists this payment
                // and lowers amountLeftToPay.
                updateOrder(false);
            }
        }
    }

    /**
     * Closes the screen with RESULT_OK and a result bundle. It also adds change, and for paid
     * delivery or catering orders with a driver, the driver and the paid time.
     */
    public void finishWithOkResult(PaymentSettings paymentSettings, Order order) {
        Bundle bundle;
        // Delivery settlement and van-seller callers get the order passed by key. Everyone else
        // gets packDataToReturn's bundle.
        if (isFromDeliverySettlement() || getIntent().getBooleanExtra("bundle_vanseller", false)) {
            if (order != null) {
                bundle = new Bundle();
                prepareBeanToPass(bundle, order, "bundle_order_id",
                                PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
            } else {
                bundle = packDataToReturn();
            }
        } else {
            bundle = packDataToReturn();
        }

        // When no bundle could be built, the screen does not close.
        if (bundle != null) {
            if (paymentSettings.getChange().doubleValue() > 0.0d) {
                bundle.putDouble("payment_rest", paymentSettings.getChange().doubleValue());
            }
            // Only a paid delivery or catering order with a driver also returns the refreshed
            // driver and the paid time in milliseconds.
            if (getCurrentOrder() != null && getCurrentOrder().hasDriver() && getCurrentOrder().getStatus() == Status.paid && (getCurrentOrder().getTarget() == Target.delivery || getCurrentOrder().getTarget() == Target.catering)) {
                getCurrentOrder().getDriver().refresh();
                bundle.putSerializable("bundle_driver", getCurrentOrder().getDriver());
                bundle.putLong("date", getCurrentOrder().getPaidAt().getTime());
            }

            // Cleared first so that the finish override does not remove the discount the order was
            // just paid with.
            globalDiscountApplied = false;
            finishWithResult(RESULT_OK, getIntent().getAction(), bundle);
        }
    }

    /**
     * Saves the method by type, because setupPaymentMethod maps it back through
     * getPaymentMethodForPaymentType after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("bundle_payment_method", selectedPaymentMethod.getType());
        outState.putBoolean("bundle_filter", globalDiscountApplied);
        outState.putBoolean("payment_from_delivery_settlement", fromDeliverySettlement);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Stops the loyalty card list task from calling back into a destroyed activity.
        if (loyaltyClientListTask != null) {
            loyaltyClientListTask.unsubscribe();
        }

        // Leaving while the order is still open puts the order back on the CFD.
        if (getCurrentOrder() != null && getCurrentOrder().getStatus() == Status.open) {
            CFDEvent.showOrder(getCurrentOrder(), getApp());
        }

        super.onDestroy();

        unregisterReceiver(orderReceiver);
        // Pairs with the EventBus registration at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the loyalty points pattern, naming the points this order adds and the card number. The
     * result resumes in handleLoyaltyPointsResult.
     */
    private void showLoyaltyPointsPattern() {
        double calculated = LoyaltyCardCalc.getAddedPoints(getCurrentOrder(), getCurrentOrder().getOrderClient().getCard(), 0.0);
        // DecimalFormat 0.## drops trailing zeros, so 12.50 points show as 12.5 and 12.00 as 12.
        String description = String.format(Locale.getDefault(), "%s %s. %s %s",
                getString(R.string.client_loyalty_cards_points_count),
                new DecimalFormat("0.##").format(calculated),
                getString(R.string.loyalty_card_card_number),
                getCurrentOrder().getOrderClient().getCard().getNumberTrimmedToDisplay());
        Intent intent = LockPatternActivity.getOpeningIntent(this, PBActivityUtils.getLoadLimitsWarning(getCurrentOrder().getOrderClient().getCard(), getCurrentOrder(), getApp()), null, "overload_loyalty_card", "LoyaltyCard", description);
        if(getCurrentOrder() != null) {
            // The order is passed under an id key built for OrderHistoryDetailsFragment so the
            // pattern screen can load it.
            prepareBeanToPass(intent, getCurrentOrder(), "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, this::handleLoyaltyPointsResult);
        }
    }

    /**
     * A null result means the pattern was not confirmed, so no payment is made. Otherwise payment
     * continues with the cashier.
     */
    private void handleLoyaltyPointsResult(Intent intent) {
        if (intent == null) {
            return;
        }
        // Calls processEnteredPayment directly rather than validateAndPay, so the loyalty check
        // does not open the pattern again.
        processEnteredPayment(cashier);
    }

    /**
     * Routes a checked amount by method. paidAmount and grossPriceTotal are local amounts and
     * include the tip; fullPayment tells whether it settles the order.
     */
    private void dispatchPayment(BigDecimal paidAmount, BigDecimal grossPriceTotal, boolean fullPayment) {
        // A full payment stops with a toast when the order's isExorigoFailed check is true for
        // this method.
        if (fullPayment && getCurrentOrder().isExorigoFailed(getApp(), selectedPaymentMethod)) {
            showToast(R.string.exorigo_error, 2);
            return;
        }
        // A deposit picked for settling goes first. ClientDepositSettleTask reports back through
        // depositSettled, which clears the deposit and calls dispatchPayment again.
        if (fullPayment && getCurrentOrder().getDepositToSettle() != null) {
            new ClientDepositSettleTask(this, getCurrentOrder(), paidAmount, grossPriceTotal).execute();
            return;
        }
        // Cash is matched by type name. Its change is paid minus target and is made non-negative
        // in payCash.
        if (selectedPaymentMethod.getType().equals(PaymentType.cash.name())) {
            payCash(paidAmount.subtract(grossPriceTotal, MathContext.DECIMAL64), paidAmount, fullPayment, selectedPaymentMethod);
        }
        else if (selectedPaymentMethod.isCreditCard()) {
            payCreditCard(paidAmount, fullPayment, grossPriceTotal);
        }
        else if (selectedPaymentMethod.isInpayBTC() && MerchantCredential.isInpayCredential()) {
            payInpay(paidAmount.doubleValue());
        }
        else if (selectedPaymentMethod.isBlik() && MerchantCredential.isBlikCredential()) {
            payBlik(paidAmount, fullPayment, grossPriceTotal);
        }
        else if (paidAmount.compareTo(grossPriceTotal) > 0 && !(paidAmount.compareTo(grossPriceTotal) > 0 && selectedPaymentMethod.isChangeAllowed()) && !selectedPaymentMethod.isRW()) {
            if (paidAmount.compareTo(grossPriceTotal) > 0) {
                showToast(R.string.payment_amount_too_big, 2);
            }
        }
        else {
            payByDefaultMethod(paidAmount, grossPriceTotal, fullPayment);
        }
    }

    /**
     * Records a payment for methods without their own device flow: RW, loyalty card, FROB vouchers
     * and everything else. Invoiced full payments fetch an invoice number first.
     */
    private void payByDefaultMethod(BigDecimal enteredPaymentValue, BigDecimal total, boolean fullPayment) {
        BigDecimal change = BigDecimal.ZERO;

        // Change is computed only for change-allowed methods and is never negative: 50.00 against
        // 45.00 gives 5.00.
        if (selectedPaymentMethod.isChangeAllowed()) {
            change = enteredPaymentValue.subtract(total, MathContext.DECIMAL64);
            if (change.compareTo(BigDecimal.ZERO) < 0) {
                change = BigDecimal.ZERO;
            }
        }

        // RW drops the order's invoice and always records a full payment of the amount minus the
        // tip.
        if (selectedPaymentMethod.isRW()) {
            PBLDbUtils.removeInvoiceFromOrder(getCurrentOrder());
            BigDecimal tip = getTipValue().negate();
            PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), true, enteredPaymentValue.add(tip), change,
                    selectedPaymentMethod, null);
            if (!trialOrder) {
                trialOrder = selectedPaymentMethod.isProbationaryOrder();
            }
            paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit()).setDepositCopy(paymentSettingsAdapter.isDepositCopy());
            finishPayment(paymentSettings);
        }
        else if (selectedPaymentMethod.isLoyaltyCard()) {
            if (selectedPaymentMethod.isFreeSale() && !getCurrentOrder().getPaymentsList().isEmpty()) {
                showToast(R.string.payment_not_enought_money_loyalty_card, 2);
                return;
            }
            else if (selectedPaymentMethod.isFreeSale() && enteredPaymentValue.compareTo(total) < 0) {
                showToast(R.string.payment_not_enought_money_loyalty_card, 2);
                return;
            }
            else if (enteredPaymentValue.compareTo(total) > 0) {
                showToast(R.string.payment_amount_too_big, 2);
                return;
            }
            if (getCurrentOrder().hasLoyaltyPointItem()) {
                showToast(R.string.loyalty_card_pay_order_error, 2);
                return;
            }
            // If the order already carries a loyalty card, a dialog handles it. It gets the amount
            // and full flag as a tag, which come back through showLoyaltyCard or payByLoyaltyCard.
            if (getCurrentOrder().isLoyaltyCard()) {
                setBistroDialogFragment(LoyaltyCardPaymentErrorCardDialogFragment.getInstance(getCurrentOrder().getLoyaltyCard(), this, new LoyaltyCardPaymentErrorObject(enteredPaymentValue, fullPayment), false));
                getBistroDialogFragment().show(getSupportFragmentManager(), LoyaltyCardPaymentErrorCardDialogFragment.class.getSimpleName());
            } else {
                // A direct or web order that asked for loyalty card payment and has a client first
                // loads that client's cards. onCardListPulled or onCardListPulledFailed then opens
                // the card screen.
                if ((getCurrentOrder().getSource() == PushableAbstractBean.Source.direct || getCurrentOrder().getSource() == PushableAbstractBean.Source.direct_web)
                        && getCurrentOrder().getRequestedPaymentMethod() != null
                        && PaymentType.loyalty_card.name().equals(getCurrentOrder().getRequestedPaymentMethod().getType())
                        && getCurrentOrder().getOrderClient() != null && getCurrentOrder().getOrderClient().getClient() != null) {
                    loyaltyClientListTask = new LoyaltyCardClientListAsyncTask(getApp(), getCurrentOrder().getOrderClient().getClient().getId().toString());
                    loyaltyClientListTask.subscribe(this);
                } else {
                    Intent intent = new Intent(this, LoyaltyCardActivity.class);
                    prepareCurrentOrderToPass(intent);
                    intent.setAction("action_activity_payment_loyalty_card");
                    intent.putExtra("bundle_price_selected", enteredPaymentValue.doubleValue());
                    intent.putExtra("bundle_full_paid", fullPayment);
                    openActivityForResult(intent, LoyaltyCardActivity.class, this::handlePaymentLoyaltyCard);
                }
            }
        } else if (selectedPaymentMethod.isVoucher() && PBLPreferencesUtils.isFROBVoucherPayment() && PBLDeviceUtils.getAllFrobTerminal(getApp().getTerminalShortId()).size() > 0) {
            payVoucherFrob(enteredPaymentValue, total, fullPayment);
        }
        else {
            // Invoiced full payments get an invoice number first. Pay stays disabled until
            // onReceivedInvoiceNumberListener re-enables it.
            if (getCurrentOrder().getOrderInvoice() != null && fullPayment) {
                new GetInvoiceNumberTask(this, selectedPaymentMethod, paymentSettingsAdapter.isDeposit(), getCurrentOrder(), null,
                        enteredPaymentValue.doubleValue(), change.doubleValue()).start();
                pay.setEnabled(false);
            }
            else {
                // The recorded amount excludes the tip, which is stored separately: 55.00 entered
                // with a 5.00 tip records 50.00.
                BigDecimal tip = getTipValue().negate();
                PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), fullPayment, enteredPaymentValue.add(tip), change,
                                selectedPaymentMethod);
                if (!trialOrder) {
                    trialOrder = selectedPaymentMethod.isProbationaryOrder();
                }
                paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit()).setTip(getTipValue());
                finishPayment(paymentSettings);
            }
        }
    }

    /**
     * Runs a voucher payment on a FROB terminal. Zero is recorded at once, amounts up to the total
     * start a terminal task, and larger amounts are refused.
     */
    private void payVoucherFrob(BigDecimal enteredPaymentValue, BigDecimal total, boolean fullPayment) {
        // The payment is recorded under the generic voucher method whichever voucher method was
        // chosen.
        selectedPaymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.voucher.name());
        List<Device> allFrob = PBLDeviceUtils.getAllFrobTerminal(getApp().getTerminalShortId());
        // A zero amount is recorded at once as a full payment, without a terminal.
        if (enteredPaymentValue.doubleValue() == 0) {
            PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), true, enteredPaymentValue, BigDecimal.ZERO, selectedPaymentMethod, null);
            if (!trialOrder) {
                trialOrder = selectedPaymentMethod.isProbationaryOrder();
            }
            paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit()).setDepositCopy(paymentSettingsAdapter.isDepositCopy());
            finishPayment(paymentSettings);
        } else if (enteredPaymentValue.compareTo(total) == 0) {
            if (allFrob.size() == 1) {
                Device device = allFrob.get(0);
                // The terminal's last-seen time is stored only when the device says it is due for
                // an update.
                if (device.isReadyToUpdateLastTimeSeenAt()) {
                    Date date = PBLDateUtils.getDate();
                    device.setLastTimeSeenAt(date);
                    device.persistWithTime(date);
                }
                // Pay stays disabled while the terminal runs. onTerminalPaymentFailure re-enables
                // it, and on success finishTerminalPayment does.
                pay.setEnabled(false);
                paymentTask = new PaymentTerminalTask(getApp(), enteredPaymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                ((PaymentTerminalTask) paymentTask).setDevice(device);
                ((PaymentTerminalTask) paymentTask).start(device, this, enteredPaymentValue.doubleValue(), selectedPaymentMethod);
                setBistroDialogFragment(PaymentTerminalStatusDialogFragment.getInstance(this, paymentTask, cashier, selectedPaymentMethod));
                Bundle args = new Bundle();
                args.putDouble("dialog_amount_card", enteredPaymentValue.doubleValue());
                showDialogFragment(getBistroDialogFragment(), args);
            } else {
                paymentTask = new PaymentTerminalTask(getApp(), enteredPaymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                showDialogFragment(ChoosePaymentTerminalDialogFragment.newInstance(this, enteredPaymentValue, selectedPaymentMethod), null);
            }
        } else if (enteredPaymentValue.compareTo(total) <= 0) {
            if (allFrob.size() == 1) {
                Device device = allFrob.get(0);
                if (device.isReadyToUpdateLastTimeSeenAt()) {
                    Date date = PBLDateUtils.getDate();
                    device.setLastTimeSeenAt(date);
                    device.persistWithTime(date);
                }

                pay.setEnabled(false);
                paymentTask = new PaymentTerminalTask(getApp(), enteredPaymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                ((PaymentTerminalTask) paymentTask).setDevice(device);
                ((PaymentTerminalTask) paymentTask).start(device, this, enteredPaymentValue.doubleValue(), selectedPaymentMethod);
                setBistroDialogFragment(PaymentTerminalStatusDialogFragment.getInstance(this, paymentTask, cashier, selectedPaymentMethod));
                Bundle args = new Bundle();
                args.putDouble("dialog_amount_card", enteredPaymentValue.doubleValue());
                showDialogFragment(getBistroDialogFragment(), args);
            } else {
                paymentTask = new PaymentTerminalTask(getApp(), enteredPaymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                showDialogFragment(ChoosePaymentTerminalDialogFragment.newInstance(this, enteredPaymentValue, selectedPaymentMethod), null);
            }
        } else if (enteredPaymentValue.compareTo(total) > 0) {
            Log.w(getClass().getSimpleName(), "Amount paid bigger than total price");
            showToast(R.string.payment_amount_too_big, 2);
        } else {
            Log.e(getClass().getSimpleName(), "amountPaid (" + enteredPaymentValue.setScale(0, RoundingMode.HALF_UP) + ") different than total price (" +
                    amountLeftToPay + ")");
        }
    }

    /**
     * Records cash. updatedPaymentValue is paid minus target, so 100.00 against 75.00 gives 25.00
     * change, while a negative result from a part payment gives no change.
     */
    private void payCash(BigDecimal updatedPaymentValue, BigDecimal paymentValue, boolean fullPayment, PaymentMethod paymentMethod) {
        BigDecimal change = BigDecimal.ZERO;
        // Zero change still counts, so an exact payment records 0.00 change.
        if (updatedPaymentValue.compareTo(BigDecimal.ZERO) >= 0) {
            change = updatedPaymentValue;
        }
        // An invoiced full payment first fetches an invoice number. The task is handed the paid
        // amount with tip and the change.
        if (getCurrentOrder().getOrderInvoice() != null && fullPayment) {
            GetInvoiceNumberTask invoiceNumberTask = new GetInvoiceNumberTask(this, paymentMethod,
                    paymentSettingsAdapter.isDeposit(), getCurrentOrder(), null, paymentValue.doubleValue(), change.doubleValue());
            invoiceNumberTask.start();
            pay.setEnabled(false);
        }
        else {
            BigDecimal tip = getTipValue().negate();
            PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), fullPayment, paymentValue.add(tip),
                            change, paymentMethod);
            if (!trialOrder) {
                trialOrder = selectedPaymentMethod.isProbationaryOrder();
            }
            paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit())
                    .setDepositCopy(paymentSettingsAdapter.isDepositCopy()).setTip(getTipValue());
            finishPayment(paymentSettings);
        }
    }

    /**
     * Rebuilds the spinner after a payment, without RW methods. Setting spinnerSelectionEnabled
     * swallows the callback caused by the new adapter, so the method applied afterwards by
     * showPaymentsSummary is not overwritten.
     */
    private void updatePaymentMethodSpinner() {
        if(!getCurrentOrder().getPayments().isEmpty()) {
            for (Iterator<PaymentMethod> it = paymentMethods.iterator(); it.hasNext(); ) {
                PaymentMethod paymentMethod = it.next();
                if (paymentMethod.isRW()) {
                    it.remove();
                }
            }
        }
        // Reset before setAdapter, because the new adapter triggers one selection callback.
        spinnerSelectionEnabled = true;
        ArrayAdapter<String> spinnerAdapter;
        if (isTm()) {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_tm_payment, PaymentMethod.getPaymentMethodsNamesArray(paymentMethods, amountLeftToPay));
        } else {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_payment, PaymentMethod.getPaymentMethodsNamesArray(paymentMethods, amountLeftToPay));
        }
        spinnerAdapter.setDropDownViewResource(isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
        spinnerOtherPaymentTypes.setAdapter(spinnerAdapter);
    }

    /**
     * Records a full payment from values handed back instead of an invoice number. The screen tip
     * is taken off the amount, and only non-card payments store it.
     */
    @Override
    public void onConfirmPaymentWithoutInvoice(PaymentMethod paymentMethod, Order order, double enteredPaymentValue, double change) {

        PBLDisplayUtils.unlockOrientation(this);
        // new BigDecimal(double) keeps the binary error, and setScale HALF_UP snaps it to cents:
        // 19.99 stored as 19.989999… becomes 19.99.
        BigDecimal newValue = new BigDecimal(enteredPaymentValue).setScale(2, RoundingMode.HALF_UP);
        BigDecimal updatedChange = new BigDecimal(change).setScale(2, RoundingMode.HALF_UP);

        BigDecimal tip = getTipValue().negate();
        PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), true, newValue.add(tip), updatedChange,
                paymentMethod);

        if (!trialOrder) {
            trialOrder = paymentMethod.isProbationaryOrder();
        }
        paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit())
                .setDepositCopy(paymentSettingsAdapter.isDepositCopy());
        if (!paymentMethod.isCreditCard()) {
            paymentSettings.setTip(getTipValue());
        }
        finishPayment(paymentSettings);
    }

    /**
     * Result of GetInvoiceNumberTask. It records the full payment when a number arrived, and
     * otherwise asks the user through ConfirmInvoicePrint.
     */
    @Override
    public void onReceivedInvoiceNumberListener(PaymentMethod paymentMethod, Order order, double enteredPaymentValue, double change, GetInvoiceNumberTaskResponse response, Invoice fiscalInvoice, PaymentTerminalInfo info) {

        // The task may report after the screen is gone; then nothing is touched.
        if (isDestroyed()) {
            return;
        }
        pay.setEnabled(true);
        // Success needs both a number and an invoice. The number and the cashier are put on the
        // invoice before the payment is recorded.
        if (response != null && response.invoiceNumber != null && response.invoice != null) {
            response.invoice.setNumber(response.invoiceNumber);
            response.invoice.setUser(cashier);

            BigDecimal newValue = new BigDecimal(enteredPaymentValue).setScale(2, RoundingMode.HALF_UP);
            BigDecimal updatedChange = new BigDecimal(change).setScale(2, RoundingMode.HALF_UP);
            // The cash and default paths hand the task an amount that still contains the tip, so
            // 55.00 with a 5.00 tip records 50.00.
            BigDecimal tip = getTipValue().negate();

            PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), true, newValue.add(tip), updatedChange,
                    paymentMethod, info);
            if (!trialOrder) {
                trialOrder = paymentMethod.isProbationaryOrder();
            }
            paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit())
                    .setDepositCopy(paymentSettingsAdapter.isDepositCopy());
            if (!paymentMethod.isCreditCard()) {
                paymentSettings.setTip(getTipValue());
            }
            finishPayment(paymentSettings);
        } else {
            // Without a number the user decides through ConfirmInvoicePrint, which keeps all
            // payment values. The dialog cannot be cancelled, and onCreate reattaches it after
            // rotation.
            ConfirmInvoicePrint onClickListener = new ConfirmInvoicePrint(this, fiscalInvoice, paymentMethod, getCurrentOrder(), info, enteredPaymentValue, change);
            Bundle args = new Bundle();
            args.putString("dialog_message", getString(R.string.invoice_confirm));
            args.putString("dialog_title", getString(R.string.internet_unknown));
            BistroErrorDialog errorDialog = new BistroErrorDialog();
            errorDialog.setOnClickListener(onClickListener);
            errorDialog.setCancelable(false);
            showDialogFragment(errorDialog, args);
        }
    }

    /**
     * Confirmed first part payment: dispatched with fullPayment false against what is left plus
     * the tip.
     */
    @Override
    public void onMultiplePaymentConfirmed(double enteredPaymentValue) {
        BigDecimal newValue = new BigDecimal(enteredPaymentValue).setScale(2, RoundingMode.HALF_UP);
        BigDecimal updatedGrossPriceTotal = new BigDecimal(amountLeftToPay + getTipValue().doubleValue()).setScale(2, RoundingMode.HALF_UP);
        dispatchPayment(newValue, updatedGrossPriceTotal, false);

    }

    /**
     * Applies the service charge, recalculates the order and refreshes the amounts. Most discount
     * and payment changes on this screen end in this call.
     */
    @Override
    public void updateOrder(boolean changed) {
        if (getCurrentOrder() != null) {
            ServiceChargeHelper.processOrder(getCurrentOrder(), getApp());
            Calc.calculateOrder(getCurrentOrder());
        }

        setupPaymentInfo();
    }

    /**
     * Puts a discount on the order, or only refreshes when discount is null. Too large a discount
     * is refused by throwing.
     */
    @Override
    public void onDiscountAppliedToOrder(Order order, Discount discount, User user) {
        // A null discount means the dialog changed settings only, so the order is refreshed
        // without adding anything.
        if (discount == null) {
            updateOrder(false);
            paymentSettingsAdapter.notifyDataSetChanged();
            return;
        }

        AppliedDiscount appliedDiscount = PromoDiscountVerifier.createAppliedDiscount(discount, getCurrentOrder(), null, user);

        // A discount worth more than the open base price with deposit throws
        // NegativeOrderValueException. applyGlobalDiscount catches it and leaves
        // globalDiscountApplied unset.
        if (CalcHelper.getGlobalDiscountValue(getCurrentOrder(), appliedDiscount) > CalcHelper.getBaseOpenPriceWithDeposit(order)) {
            showToast(R.string.bistro_error_order_value_discount, 2);
            throw new NegativeOrderValueException();
        }

        getCurrentOrder().addAppliedDiscount(appliedDiscount);
        updateOrder(false);
        CFDEvent.showTip(getCurrentOrder(), getApp());
        paymentSettingsAdapter.notifyDataSetChanged();
    }

    /** A discount was set in the discounts dialog: the payment options show the new amounts. */
    @Override
    public void onSetDiscount() {
        paymentSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * Deactivates each active applied discount made from this discount, recalculating after each
     * one, then refreshes the CFD and options.
     */
    @Override
    public void onDiscountRemovedFromOrder(Order order, Discount discount) {
        for (AppliedDiscount element : order.getActiveDiscounts()) {
            if (element.getDiscount().equals(discount)) {
                element.setActive(false);
                updateOrder(false);
            }
        }
        CFDEvent.showTip(getCurrentOrder(), getApp());
        paymentSettingsAdapter.notifyDataSetChanged();

    }

    /**
     * Records a successful terminal payment. The tip is taken off, the amount is capped at what is
     * left, and finishTerminalPayment decides full or partial.
     */
    @Override
    public void onTerminalPaymentSuccess(double paidAmount, PaymentTerminalInfo info, PaymentMethod method) {
        if (paymentTask != null) {
            paymentTask.unsubscribe(false);
        }
        // The reported paid amount is written into the terminal info so it matches what is
        // charged.
        if (info != null) {
            info.setAmount(paidAmount);
        }
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }

        // With 57.00 charged, a 5.00 screen tip and a 2.00 terminal tip, tip becomes -7.00 and
        // 50.00 is recorded.
        BigDecimal correctAmount = new BigDecimal(paidAmount);
        BigDecimal tip = getTipValue().negate();

        //Do not include tip if terminal tip was set
        if (info != null && info.getTip() > 0.0d) {
            tip = tip.add(new BigDecimal(info.getTip()).negate());
        }
        BigDecimal amountPaid = correctAmount.add(tip).setScale(2, RoundingMode.HALF_UP);
        BigDecimal remainingAmount = new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP);

        // The recorded amount never exceeds what is left, so an overcharge cannot overpay the
        // order.
        if (amountPaid.doubleValue() > remainingAmount.doubleValue()) {
            amountPaid = remainingAmount;
        }
        finishTerminalPayment(remainingAmount, amountPaid, info, tip, method);
    }

    /**
     * Handles a failed terminal payment: closes the dialog, re-enables Pay, shows the cause,
     * prints a cancellation and may start verification.
     */
    @Override
    public void onTerminalPaymentFailure(double paidAmount, PaymentTerminalInfo info, Exception e, PaymentMethod method) {

        if (paymentTask != null) {
            paymentTask.unsubscribe(true);
        }
        if (info != null) {
            info.setAmount(paidAmount);
        }
        else {
            // An info object is created when none came, so the cancellation slip and protocol
            // check below always have one.
            info = new PaymentTerminalInfo();
            info.setAmount(paidAmount);
        }
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }
        pay.setEnabled(true);

        // Connection refusals and timeouts get their own message; every other exception gets the
        // generic terminal error.
        if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            showToast(R.string.payment_terminal_connection_error, 2);
        }
        else {
            showToast(R.string.payment_terminal_error, 2);
        }

        // A cancellation slip goes to the printer for any payment except vouchers.
        if (method == null || !method.isVoucher()) {
            PBLPrinterUtils.sendCardCancellation(getApp(), getCurrentOrder(), info, paidAmount);
        }

        // Protocols that support search get a VerifyPaymentTerminalTask after one second.
        if (info.getProtocol() != null && info.getProtocol().isSupportSearch()) {
            VerifyPaymentTerminalTask.executeTask(new VerifyPaymentTerminalTask(getApp()), 1, TimeUnit.SECONDS);
        }
    }


    /**
     * Starts the Blik task with the code and amount. The loading dialog and locked orientation
     * stay until a Blik callback releases them.
     */
    @Override
    public void onBlikT6Code(String blikCode, double paymentValue) {
        PBDisplayUtils.lockOrientation(this);
        showLoadingDialog(getString(R.string.payment_terminal_title));
        paymentTask = new BlikTerminalTask(getApp(), blikCode, paymentValue, cashier, getCurrentOrder(), getTipValue().doubleValue());
        ((BlikTerminalTask) paymentTask).start(this);
    }

    public boolean isFromDeliverySettlement() {
        return fromDeliverySettlement;
    }

    /**
     * Forwards the processing state to the terminal status dialog only while it is added.
     */
    private void updateProcessingPayment(boolean processing) {
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).processingPayment(processing);
        }
    }

    /**
     * Redemption succeeded, so payClick runs again and now skips redemption.
     */
    @Override
    public void onVoucherRedeem() {
        voucherRedeemed = true;
        payClick();
    }

    @Override
    public void onVoucherRedeemError(Exception e) {
        Log.e(BistroActivity.LOG_TAG, e.toString(), e);
        showToast(R.string.error_connection_title, 2);
    }

    /**
     * Marks each failed voucher as expired, builds a list such as "2x name reason" and shows it on
     * the compose or TM main screen overlay.
     */
    @Override
    public void onVoucherRedeemFailed(String message, List<VoucherReedemFailed> errorVouchers) {
        Log.e(BistroActivity.LOG_TAG, "onVoucherRedeemFailed: " + message);

        StringBuilder voucherList = new StringBuilder();
        Map<String, Integer> vouchers = new LinkedHashMap<>();

        // A failed voucher is removed from errorVouchers once matched, so a code is counted once.
        // Vouchers that did not fail are marked as not expired.
        AppliedDiscount currentVoucherDiscount = getCurrentOrder().getVoucherDiscount();
        if (currentVoucherDiscount != null) {
            if (containsVoucher(errorVouchers, currentVoucherDiscount.getVoucher().getId())) {
                currentVoucherDiscount.setExpired(true);
                VoucherReedemFailed reedemFailed = removeFailedVoucher(errorVouchers, currentVoucherDiscount.getVoucher().getId());
                // The order-level voucher is labelled with the discount word and its failure
                // reason.
                vouchers.put(currentVoucherDiscount.getName() + " -" + getString(R.string.dialog_tax_summ_discount) + "-" + (reedemFailed != null ?
                        reedemFailed.getReasonText(this) : ""), 1);
            } else {
                currentVoucherDiscount.setExpired(false);
            }
        }

        // Items are walked in reverse and grouped by name plus reason, so three failures of one
        // voucher show once with count 3.
        for (OrderItem orderItem : Lists.reverse(getCurrentOrder().getOrderItems(true))) {

            AppliedDiscount itemVoucherDiscount = orderItem.getVoucherDiscount();
            if (itemVoucherDiscount != null) {
                if (containsVoucher(errorVouchers, itemVoucherDiscount.getVoucher().getId())) {
                    itemVoucherDiscount.setExpired(true);
                    VoucherReedemFailed reedemFailed = removeFailedVoucher(errorVouchers, itemVoucherDiscount.getVoucher().getId());
                    String key = itemVoucherDiscount.getName() + (reedemFailed != null ? reedemFailed.getReasonText(this) : "");
                    // The first repeat raises the count from 1 to 2.
                    if(vouchers.containsKey(key)) {
                        Integer count = vouchers.get(key);
                        vouchers.put(key, count == null ? 0 : ++count);
                    } else {
                        vouchers.put(key, 1);
                    }
                } else {
                    itemVoucherDiscount.setExpired(false);
                }
            }
        }

        // Joins the entries with ", " and prefixes counts above 1 with "Nx ".
        for (Map.Entry<String, Integer> voucher : vouchers.entrySet()) {
            if (voucherList.length() > 0) {
                voucherList.append(", ");
            }

            if (voucher.getValue() > 1) {
                voucherList.append(voucher.getValue()).append("x ").append(voucher.getKey());
            } else {
                voucherList.append(voucher.getKey());
            }
        }

        // The overlay goes to ComposeOrderActivity if it is running, otherwise to TMMainActivity.
        // This screen shows no message itself.
        ComposeOrderActivity composeOrderActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if(composeOrderActivity != null) {
            composeOrderActivity.showVoucherOverlay(voucherList.toString());
            return;
        }

        TMMainActivity tmMainActivity = getApp().getBistroActivity(TMMainActivity.class);
        if(tmMainActivity != null) {
            tmMainActivity.showVoucherOverlay(voucherList.toString());
        }
    }

    /**
     * Removes and returns the first failure for this voucher code id, or null when there is none.
     */
    private VoucherReedemFailed removeFailedVoucher(List<VoucherReedemFailed> errorVouchers, UUID voucherCodeId) {
        for (Iterator<VoucherReedemFailed> it = errorVouchers.iterator(); it.hasNext(); ) {
            VoucherReedemFailed reedemFailed = it.next();
            if (reedemFailed.getVoucherCodeId().equals(voucherCodeId)) {
                it.remove();
                return reedemFailed;
            }
        }
        return null;
    }

    /**
     * Reports whether any failure matches the voucher code id, without removing it.
     */
    private boolean containsVoucher(List<VoucherReedemFailed> errorVouchers, UUID voucherCodeId) {
        for (Iterator<VoucherReedemFailed> it = errorVouchers.iterator(); it.hasNext(); ) {
            VoucherReedemFailed reedemFailed = it.next();
            if (reedemFailed.getVoucherCodeId().equals(voucherCodeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The code dialog is told whether this terminal has a CFD, and is tagged so onCreate can
     * reattach it.
     */
    private void showBlikCodeDialog(double amount) {
        setBistroDialogFragment(BlikCodeDialogFragment.newInstance(amount, this, PBLDeviceUtils.isCFD(getApp().getTerminalShortId())));
        getBistroDialogFragment().show(getSupportFragmentManager(), BlikCodeDialogFragment.class.getSimpleName());
    }

    /**
     * Any amount up to the target disables Pay and opens the code dialog; a larger amount is
     * refused.
     */
    private void payBlik(BigDecimal paidAmount, boolean fullPayment, BigDecimal grossPriceTotal) {
        if (paidAmount.compareTo(grossPriceTotal) == 0) {
            pay.setEnabled(false);
            showBlikCodeDialog(paidAmount.doubleValue());
        }
        else if (paidAmount.compareTo(grossPriceTotal) > 0) {
            Log.w(getClass().getSimpleName(), "Amount paid bigger than total price");
            showToast(R.string.payment_amount_too_big, 2);
        }
        else if (paidAmount.compareTo(grossPriceTotal) <= 0) {
            pay.setEnabled(false);
            showBlikCodeDialog(paidAmount.doubleValue());
        }
        else {
            Log.e(getClass().getSimpleName(), "amountPaid (" + paidAmount.setScale(0, RoundingMode.HALF_UP) + ") different than total price (" +
                    Double.toString(amountLeftToPay) + ")");
        }
    }

    /**
     * A Blik payment went through. It is recorded with the task's amount minus the screen tip, and
     * the loading state is released.
     */
    @Override
    public void onBlikTransactionCreated(TransactionParams transactionParams) {
        // The payment is recorded as Blik whichever method is selected at this point.
        if (!selectedPaymentMethod.isBlik()) {
            selectedPaymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.blik.name());
        }

        // The task amount included the screen tip: 55.00 with a 5.00 tip records 50.00. No
        // terminal info is passed.
        BigDecimal pamentAmount = new BigDecimal(paymentTask.getAmount());
        BigDecimal tip = getTipValue().negate();
        BigDecimal amountPaid = pamentAmount.add(tip).setScale(2, RoundingMode.HALF_UP);
        BigDecimal remainingAmount = new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP);

        finishTerminalPayment(remainingAmount, amountPaid, null, tip, selectedPaymentMethod);
        hideLoadingDialog();
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    /**
     * A Blik failure re-enables Pay, removes the loading dialog, unlocks orientation and sends the
     * CFD back to the tip view.
     */
    @Override
    public void onBlikTransactionFailure() {
        pay.setEnabled(true);
        showToast(R.string.blik_failure, 2);
        hideLoadingDialog();
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
        CFDEvent.showTip(getCurrentOrder(), getApp());
    }

    @Override
    public void onBlikTransactionFailureMessage(String message) {
        pay.setEnabled(true);
        showToast(R.string.blik_failure_code, 2);
        hideLoadingDialog();
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
        CFDEvent.showTip(getCurrentOrder(), getApp());
    }

    /**
     * An unknown outcome leaves orientation locked and opens a status dialog with the task,
     * register result and parameters so the transaction can be checked.
     */
    @Override
    public void onBlikTransactionUnknown(OnBlikPaymentTask blikPaymentTask, TrnRegisterResult trnRegisterResult, TransactionParams transactionParams) {
        pay.setEnabled(true);
        showToast(R.string.blik_unknown, 2);
        hideLoadingDialog();
        // The dialog holds the task and results needed to look the transaction up.
        PaymentBlikStatusDialogFragment blikStatusDialogFragment = PaymentBlikStatusDialogFragment.getInstance(blikPaymentTask, trnRegisterResult, transactionParams);
        showDialogFragment(blikStatusDialogFragment, new Bundle());
        PBLUtils.hideKeyboard(this);
        CFDEvent.showTip(getCurrentOrder(), getApp());
    }

    @Override
    public void onBlikTransactionNotSupported() {
        pay.setEnabled(true);
        showToast(R.string.blik_not_supported, 2);
        hideLoadingDialog();
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
        CFDEvent.showTip(getCurrentOrder(), getApp());
    }

    @Override
    public void onBlikTransactionCanceled() {
        pay.setEnabled(true);
        hideLoadingDialog();
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    /**
     * Shows the Blik amount on the CFD only while Blik is the selected method.
     */
    @Override
    public void onBlikTransactionCFD(double amount) {
        if (selectedPaymentMethod.isBlik()) {
            CFDEvent.showBLIK(getCurrentOrder(), amount, getApp());
        }
    }

    /**
     * Locks the screen again and disables Pay while a retry runs.
     */
    @Override
    public void onBlikTransactionRetry() {
        PBDisplayUtils.lockOrientation(this);
        pay.setEnabled(false);
        showLoadingDialog(getString(R.string.payment_terminal_title));
    }

    /**
     * Common end of all terminal payments. Only an invoiced payment that covers exactly what is
     * left fetches an invoice number first; it is handed the amount with the screen tip, which
     * onReceivedInvoiceNumberListener takes off again. The payment counts as full when the paid amount equals
     * what is left. The tip is stored as a positive value whatever sign it arrives with.
     */
    private void finishTerminalPayment(BigDecimal grossPrice, BigDecimal paymentAmount, PaymentTerminalInfo info, BigDecimal tip, PaymentMethod method) {
        if (getCurrentOrder().getOrderInvoice() != null && grossPrice.doubleValue() == paymentAmount.doubleValue()) {
            Log.i(getClass().getSimpleName(), "Geting invoice number...");
            GetInvoiceNumberTask invoiceNumberTask = new GetInvoiceNumberTask(this, method, paymentSettingsAdapter.isDeposit(),
                    getCurrentOrder(), info, paymentAmount.add(getTipValue()).doubleValue(), 0.0d);
            invoiceNumberTask.start();
            pay.setEnabled(false);
            return;
        }
        // Terminal payments always record zero change.
        PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(),
                getCurrentOrder(), grossPrice.doubleValue() == paymentAmount.doubleValue(), paymentAmount, BigDecimal.ZERO, method, info);
        if (!trialOrder) {
            trialOrder = method.isProbationaryOrder();
        }
        paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit())
                .setDepositCopy(paymentSettingsAdapter.isDepositCopy());
        // tip -5.00 from onTerminalPaymentSuccess and +5.00 from handleViva both store 5.00; a
        // zero tip stores none.
        if (tip != null) {
                if (tip.doubleValue() < 0.0d) {
                paymentSettings.setTip(tip.negate());
            }
            else if (tip.doubleValue() > 0.0d) {
                paymentSettings.setTip(tip);
            }
        }
        finishPayment(paymentSettings);
        // Pay is re-enabled after recording, though a full payment may already have closed the
        // screen.
        pay.setEnabled(true);
    }

    /**
     * Passes terminal messages to the status dialog only while it is added.
     */
    @Override
    public void onTerminalInfo(String message) {
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).onInfo(message);
        }
    }

    /**
     * Posted through getHandler so the dialog is changed from the handler's thread and not from
     * the caller's.
     */
    @Override
    public void onTerminalProcessingPayment(boolean finished) {
        getHandler().post(() -> updateProcessingPayment(finished));
    }

    /**
     * Opening the login dialog is posted the same way. onAuthorizationSuccess restarts the task
     * after login.
     */
    @Override
    public void onTerminalRequestAuthorization(Device.TerminalProtocol protocol, PaymentMethod method) {
        getHandler().post(() -> showTerminalLogin(protocol, method));
    }

    /**
     * Skips the dialog when the activity is already destroyed.
     */
    private void showTerminalLogin(Device.TerminalProtocol protocol, PaymentMethod method) {
        if (!isDestroyed()) {
            setBistroDialogFragment(LoginPaymentTerminalDialogFragment.getInstance(this, protocol, method));
            Bundle args = new Bundle();
            showDialogFragment(getBistroDialogFragment(), args);
        }
    }

    /**
     * Card payment. Zero is recorded at once, amounts up to the target go to the configured
     * terminal or the chooser, with no terminal they are recorded directly, and larger amounts are
     * refused.
     */
    private void payCreditCard(BigDecimal paymentValue, boolean fullPayment, BigDecimal grossPriceTotal) {

        // The payment is recorded under the generic credit card method whichever card method was
        // chosen.
        selectedPaymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
        // A zero amount is recorded as a full payment at once.
        if (paymentValue.doubleValue() == 0) {
            PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), getCurrentOrder(), true, paymentValue, BigDecimal.ZERO, selectedPaymentMethod, null);
            if (!trialOrder) {
                trialOrder = selectedPaymentMethod.isProbationaryOrder();
            }
            paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit()).setDepositCopy(paymentSettingsAdapter.isDepositCopy());
            finishPayment(paymentSettings);
        }
        else if (paymentValue.compareTo(grossPriceTotal) == 0) {
            // The terminal count decides the route: one terminal is used directly by its kind,
            // several open the chooser, none records the payment without a terminal.
            PaymentTerminalCount paymentTerminalCount = PBLDeviceUtils.isPaymentTerminal(getApp().getTerminalShortId(), getCurrentOrder());

            if (paymentTerminalCount == PaymentTerminalCount.one) {
                Device device = PBLDeviceUtils.getPaymentTerminal(getApp().getTerminalShortId());
                if (device.isReadyToUpdateLastTimeSeenAt()) {
                    Date date = PBLDateUtils.getDate();
                    device.setLastTimeSeenAt(date);
                    device.persistWithTime(date);
                }
                // This client first checks provisioning; the payment itself is sent later from the
                // provisioning events.
                if (device.isPridalia()) {
                    payPridalia(device, true);
                }
                else if (device.isPaxPeP()) {
                    // This terminal gets the amount without tip plus the tip separately. The
                    // result arrives in onPaxPepPay.
                    BigDecimal tip = getTipValue().negate();
                    PaxPePConnectionUtils.handlePAXPeP(getApp(), getCurrentOrder(), paymentValue.add(tip), getTipValue(), this);
                }
                else if (device.isSumUp()) {
                    // The full amount with tip is passed. startSumUpCheckout takes the tip off
                    // when the amount equals what is left plus the tip.
                    paySumUp(paymentValue);
                }
                else if (device.isVivaWallet()) {
                    // Passed with tip; payVivaWallet subtracts it.
                    payVivaWallet(paymentValue);
                }
                else if (device.isPepSoftPos()) {
                    payPepSoftPos(paymentValue);
                }
                else if (device.isEserviceSoftPos()) {
                    // Passed without tip: 55.00 with a 5.00 tip sends 50.00, and the tip goes
                    // separately inside payEService.
                    payEService(paymentValue.add(getTipValue().negate()));
                }
                else {
                    // Any other terminal runs PaymentTerminalTask with the status dialog, which
                    // onCreate can reattach.
                    pay.setEnabled(false);
                    paymentTask = new PaymentTerminalTask(getApp(), paymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                    ((PaymentTerminalTask) paymentTask).setDevice(device);
                    ((PaymentTerminalTask) paymentTask).start(device, this, paymentValue.doubleValue(), selectedPaymentMethod);
                    setBistroDialogFragment(PaymentTerminalStatusDialogFragment.getInstance(this, paymentTask, cashier, selectedPaymentMethod));
                    Bundle args = new Bundle();
                    args.putDouble("dialog_amount_card", paymentValue.doubleValue());
                    showDialogFragment(getBistroDialogFragment(), args);
                }
            }
            else if (paymentTerminalCount == PaymentTerminalCount.few) {
                paymentTask = new PaymentTerminalTask(getApp(), paymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                showDialogFragment(ChoosePaymentTerminalDialogFragment.newInstance(this, paymentValue, selectedPaymentMethod), null);
            }
            else {
                // Without a terminal, an invoiced full payment gets a number first; otherwise it
                // is recorded as full with the tip split off.
                if (getCurrentOrder().getOrderInvoice() != null && grossPriceTotal.doubleValue() == paymentValue.doubleValue()) {
                    Log.i(getClass().getSimpleName(), "Geting invoice number...");
                    GetInvoiceNumberTask invoiceNumberTask = new GetInvoiceNumberTask(this, selectedPaymentMethod, paymentSettingsAdapter.isDeposit(),
                            getCurrentOrder(), null, paymentValue.doubleValue(), 0.0d);
                    invoiceNumberTask.start();
                    pay.setEnabled(false);
                }
                else {
                    BigDecimal tip = getTipValue();
                    PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(),
                            getCurrentOrder(), true, paymentValue.add(tip.negate()), BigDecimal.ZERO, selectedPaymentMethod, null);
                    paymentSettings.setTip(tip);
                    if (!trialOrder) {
                        trialOrder = selectedPaymentMethod.isProbationaryOrder();
                    }
                    paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit()).setDepositCopy(paymentSettingsAdapter.isDepositCopy());
                    finishPayment(paymentSettings);
                }
            }
        }
        else if (paymentValue.compareTo(grossPriceTotal) <= 0) {
            PaymentTerminalCount paymentTerminalCount = PBLDeviceUtils.isPaymentTerminal(getApp().getTerminalShortId(), getCurrentOrder());
            if (paymentTerminalCount == PaymentTerminalCount.one) {
                Device device = PBLDeviceUtils.getPaymentTerminal(getApp().getTerminalShortId());
                if (device.isReadyToUpdateLastTimeSeenAt()) {
                    Date date = PBLDateUtils.getDate();
                    device.setLastTimeSeenAt(date);
                    device.persistWithTime(date);
                }
                if (device.isPridalia()) {
                    payPridalia(device, true);
                }
                else if (device.isPaxPeP()) {
                    BigDecimal tip = getTipValue().negate();
                    PaxPePConnectionUtils.handlePAXPeP(getApp(), getCurrentOrder(), paymentValue.add(tip), getTipValue(), this);
                }
                else if (device.isSumUp()) {
                    paySumUp(paymentValue);
                }
                else if (device.isVivaWallet()) {
                    payVivaWallet(paymentValue);
                }
                else if (device.isPepSoftPos()) {
                    payPepSoftPos(paymentValue);
                }
                else if (device.isEserviceSoftPos()) {
                    payEService(paymentValue.add(getTipValue().negate()));
                }
                else {
                    pay.setEnabled(false);
                    paymentTask = new PaymentTerminalTask(getApp(), paymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                    ((PaymentTerminalTask) paymentTask).setDevice(device);
                    ((PaymentTerminalTask) paymentTask).start(device, this, paymentValue.doubleValue(), selectedPaymentMethod);
                    setBistroDialogFragment(PaymentTerminalStatusDialogFragment.getInstance(this, paymentTask, cashier, selectedPaymentMethod));
                    Bundle args = new Bundle();
                    args.putDouble("dialog_amount_card", paymentValue.doubleValue());
                    showDialogFragment(getBistroDialogFragment(), args);
                }
            }
            else if (paymentTerminalCount == PaymentTerminalCount.few) {
                paymentTask = new PaymentTerminalTask(getApp(), paymentValue.doubleValue(), cashier, getCurrentOrder(), getTipValue().doubleValue());
                showDialogFragment(ChoosePaymentTerminalDialogFragment.newInstance(this, paymentValue, selectedPaymentMethod), null);
            }
            else {
                // The tip goes with this part payment and is stored separately.
                BigDecimal tip = getTipValue();
                PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(),
                        getCurrentOrder(), false, paymentValue.add(tip.negate()), BigDecimal.ZERO, selectedPaymentMethod, null);
                if (!trialOrder) {
                    trialOrder = selectedPaymentMethod.isProbationaryOrder();
                }
                paymentSettings.setTip(tip);
                paymentSettings.setInvoiceCopy(paymentSettingsAdapter.isInvoiceCopy()).setTrial(trialOrder).setDeposit(paymentSettingsAdapter.isDeposit()).setDepositCopy(paymentSettingsAdapter.isDepositCopy());
                finishPayment(paymentSettings);
            }
        }
        else if (paymentValue.compareTo(grossPriceTotal) > 0) {
            Log.w(getClass().getSimpleName(), "Amount paid bigger than total price");
            showToast(R.string.payment_amount_too_big, 2);
        }
        else {
            Log.e(getClass().getSimpleName(), "amountPaid (" + paymentValue.setScale(0, RoundingMode.HALF_UP) + ") different than total price (" +
                    Double.toString(amountLeftToPay) + ")");
        }
    }

    /**
     * Disables Pay and locks orientation until an Inpay callback releases them. The loading dialog
     * uses the InpayDialogFragment tag, like the other Inpay dialogs.
     */
    private void payInpay(double value) {
        pay.setEnabled(false);
        PBDisplayUtils.lockOrientation(this);
        setBistroDialogFragment(BistroLoadingDialog.newInstance(getString(R.string.please_wait)));
        getBistroDialogFragment().setCancelable(false);
        getBistroDialogFragment().show(getSupportFragmentManager(), InpayDialogFragment.class.getSimpleName());
        paymentTask = new InpayTerminalTask(getApp(), value, cashier, getCurrentOrder(), getTipValue().doubleValue());
        ((InpayTerminalTask) paymentTask).start(this);
    }

    /**
     * A cancelled Inpay transaction unsubscribes the task and unlocks the screen.
     */
    @Override
    public void onInpayTransactionCanceled() {
        if (paymentTask != null) {
            paymentTask.unsubscribe(false);
        }
        pay.setEnabled(true);
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    /**
     * Pridalia needs API level 25. With authAsPridaliaId it only checks provisioning, and the payment
     * is then sent from the provisioning events. A payment request returning status 2 triggers
     * provisioning, after which PridaliaProvisioningEvent calls this again.
     */
    private void payPridalia(Device device, boolean authAsPridaliaId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && device != null) {
            PridaliaClient pridaliaClient = getApp().getPridaliaClient(device, authAsPridaliaId);
            if (pridaliaClient != null) {
                if (authAsPridaliaId) {
                    int status = pridaliaClient.checkProvisionStatus();
                    // Any positive provision status is treated as an error.
                    if (status > 0) {
                        showToast(R.string.payment_terminal_error, 2);
                        return;
                    }
                } else {
                    String transactionId = UUID.randomUUID().toString();
                    // The amount is read from the cash field here, because the provisioning event
                    // handlers call this without an amount. Zero stops with a toast.
                    BigDecimal amount = getEnteredAmount();
                    if (amount.doubleValue() == 0) {
                        showToast(R.string.payment_not_enought_money, 2);
                        return;
                    }
                    // Each request gets a fresh random transaction id. Status 2 starts
                    // provisioning, and any other positive status is an error.
                    int tranStatus = pridaliaClient.sendPaymentRequest(transactionId, "", null, new Amount(amount, "PLN"), null);
                    if (tranStatus == 2) {
                        pridaliaClient.provision();
                    } else if (tranStatus > 0) {
                        showToast(R.string.payment_terminal_error, 2);
                    }
                }
            } else {
                showToast(R.string.device_not_supported, 2);
            }
        }
    }

    /**
     * Sticky, so an event posted while this screen was not registered is delivered when it
     * registers. Removing it afterwards stops it from being delivered again. The dialog opens once
     * and only for an open order.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(CopyCardConfirmationEvent event) {
        Order order = event.order;
        if (order != null && order.getStatus() == Status.open && getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName()) == null) {
            showDialogFragment(CardConfirmationCopyDialogFragment.newInstance(event.info, event.order), null);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Payment result from the soft-POS client. Success records the authorized amount minus the
     * tip; any other result still stores the terminal info and shows an error.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaResponseEvent event) {
        Log.d("FirstDataSoftPos1", event.toString());
        RTRPaymentResponse response = event.getResponse().getPaymentResponse();
        Device device = PBLDeviceUtils.getPridaliaPaymentTerminal(getApp().getTerminalShortId());
        // Success needs a success result with amounts. 57.00 authorized with a 7.00 tip records
        // 50.00, and a missing tip counts as 0.
        if (response != null && response.getResponse().getResult() == RTRResultType.SUCCESS && response.getPaymentResult() != null && response.getPaymentResult().getAmountsResp() != null) {
            RTRAmountsResp amountInfo = response.getPaymentResult().getAmountsResp();
            PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
            BigDecimal amount = amountInfo.getAuthorizedAmount();
            BigDecimal tip = amountInfo.getTipAmount() == null ? new BigDecimal(0) : amountInfo.getTipAmount();
            BigDecimal amountPaid = amount.setScale(2, RoundingMode.HALF_UP);
            BigDecimal remainingAmount = new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP);
            amountPaid = amountPaid.add(tip.negate());
            PaymentTerminalInfo info = PridaliaClient.Companion.generateSoftPosPaymentInfo(event.getResponse(), device, amountPaid.doubleValue(), getApp(), getCurrentOrder(), cashier);
            finishTerminalPayment(remainingAmount, amountPaid, info, tip, method);
        } else {
            // The failed attempt is stored too, using the amount from the cash field.
            PridaliaClient.Companion.generateSoftPosPaymentInfo(event.getResponse(), device, getEnteredAmount().doubleValue(), getApp(), getCurrentOrder(), cashier);
            showToast(R.string.payment_terminal_error, 2);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Successful provisioning sends the payment itself with authAsPridaliaId false; failure shows
     * a login error.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaProvisioningEvent event) {
        Log.d("FirstDataSoftPos2", event.toString());
        Device device = PBLDeviceUtils.getPridaliaPaymentTerminal(getApp().getTerminalShortId());
        if (device != null) {
            if (event.getProvisionResponse().getSuccess()) {
                payPridalia(device, false);
            } else {
                showToast(R.string.paymax_login_error, 2);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Only positive error codes are shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaErrorEvent event) {
        Log.d("FirstDataSoftPos3", event.toString());
        if (event.getErrorCode() > 0) {
            showToast(R.string.payment_terminal_error, 2);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * LOGIN_REQUIRED starts provisioning, whose event then pays. Any other status sends the
     * payment right away.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaProvisionStatusEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Device device = PBLDeviceUtils.getPridaliaPaymentTerminal(getApp().getTerminalShortId());
            if (device != null) {
                Log.d("FirstDataSoftPos4", event.toString());
                if (event.getProvisonStatus() == ProvisionStatusBroadcastReceiver.PROVISION_STATUS.LOGIN_REQUIRED) {
                    getApp().getPridaliaClient(device, false).provision();
                } else {
                    payPridalia(device, false);
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Result of a payVivaWallet sale. It is handled only when a matching terminal is configured.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleViva(VivaWalletResponseEvent event) {
        Device device = PBLDeviceUtils.getVivaPaymentTerminal(getApp().getTerminalShortId());
        if (device != null) {
            // For status ok, the transaction is stored first. Then amount minus tip is recorded:
            // 57.00 with a 7.00 tip records 50.00.
            if (TerminalStatus.ok.name().equals(event.getInfo().getTransactionStatus())) {
                PaymentTerminalTransaction.generatePaymentTerminalInfo(getApp(), event.getInfo(), getCurrentOrder(), cashier, device,
                        PaymentTerminalTransaction.TransactionType.sale, event.getInfo().getAmount(), event.getInfo().getTip());
                PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
                BigDecimal amount = new BigDecimal(event.getInfo().getAmount());
                BigDecimal tip = new BigDecimal(event.getInfo().getTip()).setScale(2, RoundingMode.HALF_UP);
                BigDecimal amountPaid = amount.subtract(tip).setScale(2, RoundingMode.HALF_UP);
                BigDecimal remainingAmount = new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP);
                finishTerminalPayment(remainingAmount, amountPaid, event.getInfo(), tip, method);
            } else {
                GalmelorApplication application = getApp();
                // The error toast is posted through the application object with a one-second
                // delay. A cancellation slip is printed for the failed amount.
                getHandler().postDelayed(() -> application.showToast(R.string.payment_terminal_error, 2), 1000L);
                PBLPrinterUtils.sendCardCancellation(getApp(), getCurrentOrder(), event.getInfo(), event.getInfo().getAmount());
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Same parsing as processEnteredPayment but without the currency factor. An empty field gives
     * what is left plus the tip, and unparsable text gives 0.
     */
    private BigDecimal getEnteredAmount() {
        String strPaymentValue = editTextEnteredCash.getText().toString().replace(',', '.');
        if (!strPaymentValue.isEmpty()) {
            try {
                Double.valueOf(strPaymentValue);
            } catch (NumberFormatException e) {
                strPaymentValue = "0";
            }
        }
        return new BigDecimal(strPaymentValue.isEmpty() ? amountLeftToPay + getTipValue().doubleValue() :
                Double.parseDouble(strPaymentValue), MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Checks SumUpAPI login and merchant first. Each check may open a screen whose result in
     * onActivityResult resumes the checkout.
     */
    private void paySumUp(BigDecimal embeddedPayment) {
        SumUpLogin sumupLogin = SumUpLogin.builder("YOUR_SUMUP_AFFILIATE_KEY").build();
        if (!SumUpAPI.isLoggedIn()) {
            SumUpAPI.openLoginActivity(this, sumupLogin, 9525);
            return;
        }
        if (SumUpAPI.getCurrentMerchant() == null) {
            SumUpAPI.openPaymentSettingsActivity(this, 9527);
            return;
        }
        startSumUpCheckout(embeddedPayment);
    }

    /**
     * Before the sale, the order gets any missing order number with creation date, barcode and
     * secondary number, so the terminal has a transaction id. The result arrives as a
     * VivaWalletResponseEvent.
     */
    private void payVivaWallet(BigDecimal embededPayment) {
        if (getCurrentOrder().getOrderNo() == -1) {
            getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
            getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(PBLDateUtils.getDate()));
        }
        if (getCurrentOrder().getBarcode() == null) {
            getCurrentOrder().generateOrderBarcode(getApp());
        }
        if (getCurrentOrder().getSecondaryOrderNo() == -1) {
            getCurrentOrder().setSecondaryOrderNo(this);
        }

        // The amount goes without tip and the tip separately: 55.00 with a 5.00 tip sends 50.00
        // and 5.00.
        BigDecimal amount = embededPayment.subtract(getTipValue());
        VivaWalletConnectionUtils.startSaleTransaction(getApp(), amount.doubleValue(), getTipValue().doubleValue(), getCurrentOrder().getTransactionId());
    }

    /**
     * Disables Pay, prepares the order numbers and runs the transaction on a new thread. The
     * result returns through onPepSoftPosPay.
     */
    private void payPepSoftPos(BigDecimal embededPayment) {
        pay.setEnabled(false);
        if (getCurrentOrder().getOrderNo() == -1) {
            getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
            getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(PBLDateUtils.getDate()));
        }
        if (getCurrentOrder().getBarcode() == null) {
            getCurrentOrder().generateOrderBarcode(getApp());
        }
        if (getCurrentOrder().getSecondaryOrderNo() == -1) {
            getCurrentOrder().setSecondaryOrderNo(this);
        }

        // Run off the main thread. startPepTransaction re-enables Pay on the UI thread if the
        // start fails.
        Thread t = new Thread(() -> startPepTransaction(embededPayment));
        t.start();
    }

    /**
     * Prepares the same order numbers as the other soft-POS paths, then starts the transaction
     * with amount and tip. The result arrives in onEServiceSoftResponse.
     */
    private void payEService(BigDecimal embededPayment) {
        if (getCurrentOrder().getOrderNo() == -1) {
            getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
            getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(PBLDateUtils.getDate()));
        }
        if (getCurrentOrder().getBarcode() == null) {
            getCurrentOrder().generateOrderBarcode(getApp());
        }
        if (getCurrentOrder().getSecondaryOrderNo() == -1) {
            getCurrentOrder().setSecondaryOrderNo(this);
        }

        EServiceSoftPosConnectionUtils.startTransaction(getApp(), getCurrentOrder(), embededPayment, getTipValue(), this);
    }

    /**
     * Runs on the worker thread from payPepSoftPos. The button is touched only through
     * runOnUiThread.
     */
    private void startPepTransaction(BigDecimal embededPayment) {
        boolean isOK = PepSoftPosConnectionUtils.startTransaction(getApp(), embededPayment, getCurrentOrder(), this, getTipValue());
        if(!isOK) {
            runOnUiThread(() -> enablePayButton());
        }
    }

    private void enablePayButton() {
        pay.setEnabled(true);
    }

    /**
     * Builds the SumUpAPI checkout after making sure the order has its numbers and barcode.
     */
    private void startSumUpCheckout(BigDecimal embededPayment) {
        if (getCurrentOrder().getOrderNo() == -1) {
            getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
            getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(PBLDateUtils.getDate()));
        }
        if (getCurrentOrder().getBarcode() == null) {
            getCurrentOrder().generateOrderBarcode(getApp());
        }
        if (getCurrentOrder().getSecondaryOrderNo() == -1) {
            getCurrentOrder().setSecondaryOrderNo(this);
        }
        // When the amount is exactly what is left plus the tip, the tip is taken off because it is
        // sent as its own field. 55.00 with a 5.00 tip and 50.00 left sends 50.00 and 5.00.
        if (embededPayment.compareTo(getTipValue().add(new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP))) == 0) {
            embededPayment = embededPayment.add(getTipValue().negate());
        }

        // Each checkout gets a new foreign transaction id, titled by the order's transaction id,
        // and the success screen is skipped.
        SumUpPayment request = SumUpPayment.builder()
                .total(embededPayment)
                .currency(SumUpPayment.Currency.valueOf(getApp().getCurrentLocation().getCurrency()))
                .tip(getTipValue())
                .title(getCurrentOrder().getTransactionId())
                .receiptEmail(cashier.getEmail())
                .foreignTransactionId(UUID.randomUUID().toString())
                .skipSuccessScreen()
                .build();
        SumUpAPI.checkout(this, request, 9526);
    }

    /**
     * Reads the tip from the tip field, accepting a comma or a dot, and rounds it down to cents
     * (2.999 becomes 2.99). Empty or unparsable text gives 0. Many amounts here are computed as
     * value minus this.
     */
    private BigDecimal getTipValue() {
        String strPaymentValue = textViewTip.getText().toString().replace(',', '.');
        try {
            Double.valueOf(strPaymentValue);
        } catch (NumberFormatException e) {
            strPaymentValue = "";
        }
        return new BigDecimal(strPaymentValue.isEmpty() ? 0d : Double.valueOf(strPaymentValue).doubleValue(), MathContext.DECIMAL64).setScale(2,
                RoundingMode.FLOOR);
    }

    /**
     * 9525 is the SumUp login, 9526 the checkout and 9527 payment settings. These match the codes
     * used in paySumUp and startSumUpCheckout. The payment options (PaymentSettingsAdapter) start
     * the clients screen (9464), the cashier lock (19476), the settle-deposit lock (19509) and the
     * deposit pick (9508).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // The option screens are handled only on RESULT_OK. The SumUpAPI codes are handled
        // whatever the result code.
        if (resultCode == RESULT_OK && requestCode == 9464) {
            handleOpenClients(resultData, requestCode);
        } else if (resultCode == RESULT_OK && requestCode == 19476) {
            handleLogCashierDirectly(resultData);
        } else if (resultCode == RESULT_OK && requestCode == 19509) {
            handlePatternSettleDeposit(resultData);
        } else if (resultCode == RESULT_OK && requestCode == 9508) {
            handleDepositSettle(resultData);
        } else if (requestCode == 9525) {
            // After login the amount is read again from the field, and zero stops with a toast.
            if (SumUpAPI.isLoggedIn()) {
                BigDecimal embeddedPayment = getEnteredAmount();
                if (embeddedPayment.doubleValue() == 0) {
                    showToast(R.string.payment_not_enought_money, 2);
                    return;
                }

                paySumUp(embeddedPayment);
            }
        } else if (requestCode == 9526) {
            if (resultData != null && resultData.getExtras() != null && resultData.getExtras().containsKey("smp-result-code")) {
                int result = resultData.getExtras().getInt("smp-result-code", 2);
                TransactionInfo transactionInfo = resultData.getExtras().getParcelable("tx-info");

                Device device = PBLDeviceUtils.getSumUpPaymentTerminal(getApp().getTerminalShortId());

                // Needs both transaction info and a configured terminal; otherwise the result is
                // ignored. The info is stored whether the payment succeeded or not.
                if (transactionInfo != null && device != null) {
                    PaymentTerminalInfo info = createSumUpPaymentInfo(transactionInfo, device);
                    if (result == SumUpAPI.Response.ResultCode.SUCCESSFUL) {
                        PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
                        BigDecimal amount = new BigDecimal(transactionInfo.getAmount());
                        BigDecimal tip = new BigDecimal(transactionInfo.getTipAmount());
                        // Amount minus tip is recorded: 57.00 with a 7.00 tip records 50.00.
                        BigDecimal amountPaid = amount.setScale(2, RoundingMode.HALF_UP);
                        amountPaid = amountPaid.add(tip.negate());
                        BigDecimal remainingAmount = new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP);
                        finishTerminalPayment(remainingAmount, amountPaid, info, tip, method);
                    } else {
                        showToast(R.string.payment_terminal_error, 2);
                        PBLPrinterUtils.sendCardCancellation(getApp(), getCurrentOrder(), info, transactionInfo.getAmount().doubleValue());
                    }
                }
            }
        } else if (requestCode == 9527) {
            if (SumUpAPI.getCurrentMerchant() != null) {
                startSumUpCheckout(getEnteredAmount());
            }
        }
    }

    /**
     * Maps a SumUpAPI transaction into PaymentTerminalInfo and stores it as a sale transaction for
     * the order and cashier.
     */
    private PaymentTerminalInfo createSumUpPaymentInfo(TransactionInfo transactionInfo, Device device) {
        PaymentTerminalInfo info = new PaymentTerminalInfo();
        info.setTransactionStatus(toTerminalStatus(transactionInfo.getStatus()));
        info.setCurrencyCode(transactionInfo.getCurrency());
        info.setAuthCode(transactionInfo.getTransactionCode());
        // The transaction code fills both the auth code and the transaction code, and the merchant
        // code fills both mid and posid. The transaction date is the current date.
        info.setTransactionCode(transactionInfo.getTransactionCode());
        info.setAid(transactionInfo.getForeignTransactionId());
        info.setMid(transactionInfo.getMerchantCode());
        info.setPosid(transactionInfo.getMerchantCode());
        if (transactionInfo.getCard() != null) {
            info.setPan(transactionInfo.getCard().getLast4Digits());
        }
        info.setAmount(transactionInfo.getAmount());
        info.setTransactionDate(PBLDateUtils.getDate());
        PaymentTerminalTransaction.generatePaymentTerminalInfo(getApp(), info, getCurrentOrder(), cashier, device, PaymentTerminalTransaction.TransactionType.sale, transactionInfo.getAmount(), transactionInfo.getTipAmount());
        return info;
    }

    /**
     * Maps the transaction status text to TerminalStatus names. PENDING and any unknown text
     * become unknown.
     */
    private String toTerminalStatus(String status) {
        switch (status) {
            case "SUCCESSFUL":
                return TerminalStatus.ok.name();
            case "CANCELLED":
                return TerminalStatus.skipped.name();
            case "FAILED":
                return TerminalStatus.error.name();
            case "PENDING":
            default:
                return TerminalStatus.unknown.name();
        }
    }

    /**
     * Handles num pad keys on enteredCashText, then writes the buffer into the current target
     * field and refreshes what depends on it.
     */
    public void numPadClick(View v) {

        switch (v.getId()) {
            // The decimal key adds a comma, or "0," on an empty buffer, at most once and only
            // while the buffer is shorter than 11 characters.
            case R.id.dot_button:
                if (enteredCashText.length() < 11) {
                    if (enteredCashText.length() == 0) {
                        enteredCashText = enteredCashText + "0,";
                    }
                    else if (!enteredCashText.contains(",")) {
                        enteredCashText = enteredCashText + ",";
                    }
                }
                break;
            // Backspace removes the last character; an empty buffer stays empty.
            case R.id.cancel_back:
                if (enteredCashText.length() > 0) {
                    String shortenedText = enteredCashText.substring(0, enteredCashText.length() - 1);
                    enteredCashText = new String(shortenedText);
                }
                break;
            default:
                // Digits come from the view's tag and are taken only while the buffer is shorter
                // than 8 characters.
                if ((enteredCashText.length() < 8) && (v.getTag() != null)) {
                    int valueFromTag = Integer.valueOf((String) v.getTag());
                    // With a comma, at most two decimals are kept: "12,3" plus 4 gives "12,34",
                    // and later digits are ignored. "12," splits into one part, so a digit is
                    // added.
                    if (enteredCashText.contains(",")) {
                        String[] temp = enteredCashText.split(",");
                        if (temp.length > 1) {
                            if (temp[1].length() < 2) {
                                enteredCashText = enteredCashText + valueFromTag;
                            }
                        }
                        else {
                            enteredCashText = enteredCashText + valueFromTag;
                        }
                    }
                    else {
                        if (enteredCashText.length() == 0) {
                            // A leading 0 becomes "0,", so whole numbers never start with 0.
                            if (valueFromTag == 0) {
                                enteredCashText = enteredCashText + valueFromTag + ",";
                            }
                            else {
                                enteredCashText = enteredCashText + valueFromTag;
                            }
                        }
                        else if (enteredCashText.length() == 1) {
                            // no further digits after a leading zero
                            if (enteredCashText.charAt(0) != '0') {
                                enteredCashText = enteredCashText + valueFromTag;
                            }
                        }
                        else {
                            enteredCashText = enteredCashText + valueFromTag;
                        }
                    }
                }
        }
        // Writing to the cash field refreshes the rest. In TM, setText also fires cashTextWatcher.
        if (inputMethod == InputMethod.price) {
            editTextEnteredCash.setText(enteredCashText);
            updateRestDisplay();
        }
        else if (inputMethod == InputMethod.tip) {
            // A tip change rebuilds the cash hint, which clears any typed amount, and sends the
            // tip to the CFD.
            textViewTip.setText(enteredCashText);
            if (selectedPaymentMethod != null) {
                updateEnteredCashHint();
            } else {
                editTextEnteredCash.setText("");
                editTextEnteredCash.setHint(PBLStringUtils.getMoneyString(amountLeftToPay + getTipValue().doubleValue(), getApp()));
            }
            CFDEvent.sendServerTip(getCurrentOrder(), getTipValue().doubleValue(), getApp());
        }
    }

    /**
     * Shows the change, and the total and left-to-pay amounts, for the typed amount under the
     * selected method's currency factor.
     */
    private void updateRestDisplay() {
        try {
            double newPaymentValue = Double.valueOf(editTextEnteredCash.getText().toString().replace(",", "."));
            newPaymentValue = newPaymentValue * selectedPaymentMethod.getCurrencyFactor();
            // 25.00 typed at factor 4 is 100.00 local. With 90.00 left and a 5.00 tip, the rest is
            // 5.00, shown as "5.00 (1.25)" for a currency method.
            double valueDiff = newPaymentValue - amountLeftToPay - getTipValue().doubleValue();

            // Methods without change, and amounts that do not exceed the target, show 0. An empty
            // field throws NumberFormatException and also shows 0.
            if (!selectedPaymentMethod.isChangeAllowed() || valueDiff <= 0) {
                textViewRest.setText(PBLStringUtils.getMoneyString(0.0, getApp(), false));
            } else {
                if (selectedPaymentMethod.hasCurrencyFactor()) {
                    textViewRest.setText(String.format(Locale.getDefault(), "%s (%.2f)", PBLStringUtils.getMoneyString(valueDiff, getApp(), false), PBLUtils.roundDown(valueDiff / selectedPaymentMethod.getCurrencyFactor(), 2)));
                } else {
                    textViewRest.setText(PBLStringUtils.getMoneyString(valueDiff, getApp(), false));
                }
            }

            // Currency methods show the total and what is left also converted, rounded up.
            if (selectedPaymentMethod.hasCurrencyFactor()) {
                textViewPayment.setText(String.format(Locale.getDefault(), "%.2f (%.2f)", getCurrentOrder().getGrossPriceTotal(), PBLUtils.roundUp(getCurrentOrder().getGrossPriceTotal() / selectedPaymentMethod.getCurrencyFactor())));
                textViewLeftToPay.setText(String.format(Locale.getDefault(), "%.2f (%.2f)", amountLeftToPay, PBLUtils.roundUp(amountLeftToPay / selectedPaymentMethod.getCurrencyFactor())));
            } else {
                textViewPayment.setText(String.format(Locale.getDefault(), "%.2f", getCurrentOrder().getGrossPriceTotal()));
                textViewLeftToPay.setText(PBLStringUtils.getMoneyString(amountLeftToPay, getApp(), false));
            }
        } catch (NumberFormatException e) {
            Log.e("GalmeLor", e.toString());
            textViewRest.setText(PBLStringUtils.getMoneyString(0.0, getApp(), false));
        }
    }

    /**
     * Clears the cash field and sets its hint to what is left plus the tip. For a factor other
     * than 1 the hint is converted and rounded up: 75.00 at 4.00 shows 18.75.
     */
    private void updateEnteredCashHint() {
        // enteredCashText follows the cleared field only while price is the num pad target, so a
        // tip being typed is kept.
        if (selectedPaymentMethod.getCurrencyFactor() != 1) {
            editTextEnteredCash.setText("");
            editTextEnteredCash.setHint(String.format(Locale.getDefault(), "%.2f", PBLUtils.roundUp((amountLeftToPay + getTipValue().doubleValue()) / selectedPaymentMethod.getCurrencyFactor())));
            if (inputMethod == InputMethod.price) {
                enteredCashText = editTextEnteredCash.getText().toString();
            }
        } else {
            editTextEnteredCash.setText("");
            editTextEnteredCash.setHint(PBLStringUtils.getMoneyString(amountLeftToPay + getTipValue().doubleValue(), getApp()));
            if (inputMethod == InputMethod.price) {
                enteredCashText = editTextEnteredCash.getText().toString();
            }
        }
        updateRestDisplay();
    }

    /**
     * Makes paymentMethod the selected one, highlights its button or the spinner, and for an
     * unpaid order applies or removes RW and method discounts before refreshing the totals.
     */
    private void applyPaymentMethod(boolean cancelRW, PaymentMethod paymentMethod, User user) {

        selectedPaymentMethod = paymentMethod;
        // Only one of the three buttons or the spinner ends up marked as selected.
        if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
            if (selectedPaymentMethod.getType().equals(firstPaymentMethod.getType())) {
                payFirstMethod.setSelected(true);
                paySecondMethod.setSelected(false);
                payThirdMethod.setSelected(false);
                spinnerOtherPaymentTypes.setSelected(false);
            }
            else if (selectedPaymentMethod.getType().equals(secondPaymentMethod.getType())) {
                paySecondMethod.setSelected(true);
                payThirdMethod.setSelected(false);
                payFirstMethod.setSelected(false);
                spinnerOtherPaymentTypes.setSelected(false);
            }
            else if (selectedPaymentMethod.getType().equals(thirdPaymentMethod.getType())) {
                payThirdMethod.setSelected(true);
                paySecondMethod.setSelected(false);
                payFirstMethod.setSelected(false);
                spinnerOtherPaymentTypes.setSelected(false);
            }
            else {
                payThirdMethod.setSelected(false);
                paySecondMethod.setSelected(false);
                payFirstMethod.setSelected(false);
                spinnerOtherPaymentTypes.setSelected(true);
            }
        }

        // Discounts change only while the order has no payment. The order is: restore RW items if
        // asked, then apply RW, or the method's discount, or remove a discount this screen had
        // added.
        if (getCurrentOrder().getPayments().isEmpty()) {
            if(cancelRW) {
                getCurrentOrder().restoreOrderItemFromRW();
            }
            if (selectedPaymentMethod.isRW()) {
                applyRwDiscount(getCurrentOrder(), user);
            }
            else if (selectedPaymentMethod.getDiscount() != null) {
                applyGlobalDiscount(cancelRW, user);
            }
            else if (globalDiscountApplied) {
                getCurrentOrder().removeGlobalDiscountIfPossible();
                updateOrder(false);
                paymentSettingsAdapter.notifyDataSetChanged();
            }
        }

        // Shows the total and what is left, also converted for currency methods.
        if (selectedPaymentMethod.hasCurrencyFactor()) {
            textViewPayment.setText(String.format(Locale.getDefault(), "%.2f (%.2f)", getCurrentOrder().getGrossPriceTotal(), PBLUtils.roundUp(getCurrentOrder().getGrossPriceTotal() / selectedPaymentMethod.getCurrencyFactor())));
            textViewLeftToPay.setText(String.format(Locale.getDefault(), "%.2f (%.2f)", amountLeftToPay, PBLUtils.roundUp(amountLeftToPay / selectedPaymentMethod.getCurrencyFactor())));
        } else {
            textViewPayment.setText(String.format(Locale.getDefault(), "%.2f", getCurrentOrder().getGrossPriceTotal()));
            textViewLeftToPay.setText(PBLStringUtils.getMoneyString(amountLeftToPay, getApp(), false));
        }
    }

    /**
     * Removes any global discount, prepares the items for RW, recalculates and adds the RW
     * discount. The flag is set even when addRwDiscount finds no custom discount.
     */
    private void applyRwDiscount(Order order, User user) {
        getCurrentOrder().removeGlobalDiscountIfPossible();
        getCurrentOrder().prepareOrderItemToRW();
        updateOrder(false);
        addRwDiscount(user);
        globalDiscountApplied = true;
    }

    /**
     * Uses the first custom-type discount as its base. The amount is the order's RW price with
     * percent 0, marked global and fromRW, and refundNoteAdded later finds it by those marks.
     */
    private void addRwDiscount(User user) {
        List<Discount> discounts = DiscountTableWelroRia.get("type='" + Discount.Type.custom + "'", null);
        if (!discounts.isEmpty()) {
            Discount discount = discounts.get(0);
            AppliedDiscount appliedDiscount = new AppliedDiscount();
            appliedDiscount.setId(UUID.randomUUID());
            appliedDiscount.setOrder(getCurrentOrder());
            appliedDiscount.setDiscount(discount);
            appliedDiscount.setCalculationsBase(discount.getCalculationsBase());
            appliedDiscount.setName(getString(R.string.discount_rw));
            appliedDiscount.setAmount(getCurrentOrder().getPriceToRW());
            appliedDiscount.setPercent(0d);
            appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.global);
            appliedDiscount.setDiscountType(discount.getType());
            appliedDiscount.setSecondaryOrderItem(null);
            appliedDiscount.setAuthorizedByUser(user);
            if (user != null) {
                appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
            }
            // fromRW lets refundNoteAdded recognise this discount and set its authorizer.
            appliedDiscount.setFromRW(true);
            getCurrentOrder().addAppliedDiscount(appliedDiscount);
            updateOrder(false);
            paymentSettingsAdapter.notifyDataSetChanged();
            setupPaymentInfo();
        }
    }

    /**
     * Applies the selected method's discount to an unpaid order unless all items have closed
     * prices or an active discount is worth more.
     */
    private void applyGlobalDiscount(boolean cancelRW, User user) {
        // When every item has a closed price, no global discount can apply, so only a toast is
        // shown.
        if(CalcHelper.checkIfAllOrderItemsAreClosedPrice(getCurrentOrder())) {
            showToast(R.string.bistro_toast_all_items_closed_price, 2);
            return;
        }
        selectedPaymentMethod.getDiscount().refresh();
        if (cancelRW) {
            getCurrentOrder().removeGlobalDiscountIfPossible();
            updateOrder(false);
            paymentSettingsAdapter.notifyDataSetChanged();
        }
        // The loyalty card is taken off the order, with a toast, before a method discount is
        // applied.
        if (getCurrentOrder().isLoyaltyCard()) {
            showToast(R.string.loyalty_card_removed_card_from_order, 0);
            getCurrentOrder().removeLoyaltyCard();
        }
        // Computed before any removal, so it is compared with what is on the order now.
        double newDiscountValue = CalcHelper.getGlobalDiscountValue(getCurrentOrder(), selectedPaymentMethod.getDiscount());
        if (globalDiscountApplied) {
            getCurrentOrder().removeGlobalDiscountIfPossible();
            updateOrder(false);
        }
        // Applied only when no active discount is worth more than the new one. With an active
        // 10.00 discount, a method discount worth 8.00 is skipped.
        boolean allValueBigger = true;
        for (AppliedDiscount discount : getCurrentOrder().getActiveDiscounts()) {
            if (discount.getValue() > newDiscountValue) {
                allValueBigger = false;
            }
        }
        if (allValueBigger) {
            getCurrentOrder().removeGlobalDiscountIfPossible();
            updateOrder(false);
            try {
                onDiscountAppliedToOrder(getCurrentOrder(), selectedPaymentMethod.getDiscount(), user);
                globalDiscountApplied = true;
            } catch (NegativeOrderValueException e) {
                Log.e(BistroActivity.LOG_TAG, e.toString(), e);
            }
        }
    }

    /**
     * Posted so the settle result is handled through getHandler and not on the task's callback
     * thread.
     */
    @Override
    public void depositSettled(BigDecimal paymentValue, BigDecimal grossPriceTotal) {
        getHandler().post(() -> handleDepositSettled(paymentValue, grossPriceTotal));
    }

    /**
     * Prints the deposit confirmation when the invoice settings are complete, then pays.
     */
    private void handleDepositSettled(BigDecimal paymentValue, BigDecimal grossPriceTotal) {
        InvoiceSettings invoiceSettings = PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation());
        if (PBLUtils.validateInvoiceSettings(invoiceSettings)) {
            PBLPrinterUtils.sendPrintSettleDepositConfirmationIntents(getApp(), getCurrentOrder(), invoiceSettings, false);
        }
        else {
            getApp().showToast(R.string.client_location_data_incomplete_deposit, 2);
        }
        pay.setEnabled(true);
        // Cleared before dispatching again, so dispatchPayment does not start another settle task
        // for the same deposit.
        getCurrentOrder().setDepositToSettle(null);
        dispatchPayment(paymentValue, grossPriceTotal, true);
    }

    /**
     * Marks the order as reminded so the dialog is not shown again. If the client has a card, the
     * loyalty card screen opens.
     */
    @Override
    public void clientCardRemind(boolean isCardPresent) {
        getCurrentOrder().setCardReminded(true);

        if (isCardPresent) {
            Bundle args = new Bundle();
            prepareCurrentOrderToPass(args);
            openActivityForResult("action_activity_loyalty_card", LoyaltyCardActivity.class, args, this::handleOpenLoyaltyCard);
        }
    }

    /**
     * Rebuilds the spinner names, for example after what is left has changed, and clears the num
     * pad buffer. spinnerSelectionEnabled is left as it is.
     */
    public void refreshSpinner() {
        ArrayAdapter<String> spinnerAdapter;
        if (isTm()) {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_tm_payment, PaymentMethod.getPaymentMethodsNamesArray(paymentMethods, amountLeftToPay));
        } else {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_payment, PaymentMethod.getPaymentMethodsNamesArray(paymentMethods, amountLeftToPay));
        }
        spinnerAdapter.setDropDownViewResource(isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
        spinnerOtherPaymentTypes.setAdapter(spinnerAdapter);
        enteredCashText = "";
    }

    /**
     * Prepares the screen for the next part payment. It shows the left-to-pay row and the payments
     * list, resets input to the cash field and selects the first quick method again, or the first
     * list entry in TM.
     */
    private void showPaymentsSummary(double amountPaid, boolean isDeposit) {
        tableRowLeftToPay.setVisibility(View.VISIBLE);
        tableRowPaymentsList.setVisibility(View.VISIBLE);

        // The same value as amountLeftToPay, formatted as money.
        textViewLeftToPay.setText(PBLStringUtils.getMoneyString(getCurrentOrder().getGrossPriceTotal() - amountPaid, getApp(), false));
        enteredCashText = "";
        editTextEnteredCash.setText(enteredCashText);
        // The deposit flag follows the earlier payments on both the options and the order.
        paymentSettingsAdapter.setDeposit(isDeposit);
        getCurrentOrder().setAddedDeposit(isDeposit);

        showPaymentsList();
        inputMethod = InputMethod.price;
        enteredCashText = editTextEnteredCash.getText().toString();
        textViewTip.setSelected(false);
        editTextEnteredCash.setSelected(true);

        applyPaymentMethod(false, firstPaymentMethod == null ? (PaymentMethod) paymentMethods.get(0) : firstPaymentMethod, cashier);
    }

    /**
     * Lists each payment as a dash, the method name and the subtotal, then rebuilds the spinner
     * without RW.
     */
    private void showPaymentsList() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.list_multipayments));
        sb.append("\n");

        // The loop variable shadows the pay button field inside this loop.
        for (Payment pay : getCurrentOrder().getPayments()) {
            sb.append("-");
            sb.append(pay.getMethodName());
            sb.append(": ");
            sb.append(PBLStringUtils.getMoneyString(pay.getSubtotalAmount(), getApp(), true));
            sb.append("\n");
        }

        textViewPaymentsList.setText(sb.toString());
        updatePaymentMethodSpinner();
    }

    /**
     * Handles broadcasts delivered through the base class. For CFD events it applies a tip chosen
     * on the CFD and drives the Blik code flow started there. Afterwards it always refreshes
     * payment info and options.
     */
    @Override
    public void onDeviceResult(String action, Intent dataIntent) {
        if ("action_cfd_event".equals(action)) {
            try {
                CFDInfoContainer extra = CFDEvent.parseContent(dataIntent.getExtras().getString("bundle_object"));
                // A tip chosen on the CFD is written into the tip field. An open Blik dialog is
                // updated with the new amount, computed as in processEnteredPayment.
                if (extra.getEvent() == CFDEvent.tip_selected) {
                    if (inputMethod == InputMethod.tip) {
                        enteredCashText = "";
                    }
                    textViewTip.setText(PBLStringUtils.getMoneyStringWithoutCurrency(extra.getTip()));
                    // A zero tip shows the no-tip message with its first letter capitalised.
                    if (extra.getTip() == 0) {
                        String message = getString(R.string.cfd_no_tip);
                        message = message.substring(0, 1).toUpperCase() + message.substring(1);
                        showToast(message, 0);
                    }
                    // The amount is converted by the currency factor and rounded up to cents, as
                    // for Pay.
                    if (getBistroDialogFragment() instanceof BlikCodeDialogFragment && getBistroDialogFragment().isAdded()) {
                        String strPaymentValue = editTextEnteredCash.getText().toString().replace(',', '.');
                        if (!strPaymentValue.isEmpty()) {
                            try {
                                Double.valueOf(strPaymentValue);
                            }
                            catch (NumberFormatException e) {
                                strPaymentValue = "0";
                            }
                        }
                        BigDecimal amount = new BigDecimal(strPaymentValue.isEmpty() ? amountLeftToPay + getTipValue().doubleValue() :
                                Double.valueOf(strPaymentValue), MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP);
                        amount = amount.multiply(new BigDecimal(selectedPaymentMethod.getCurrencyFactor(), MathContext.DECIMAL64), MathContext.DECIMAL64);
                        amount = amount.setScale(2, RoundingMode.CEILING);
                        ((BlikCodeDialogFragment) getBistroDialogFragment()).refreshAmount(amount.doubleValue());
                    }
                }
                else if (extra.getEvent() == CFDEvent.blik_wait) {
                    // Blik wait closes the code dialog and shows a loading dialog until
                    // blik_finish arrives.
                    PBDisplayUtils.lockOrientation(this);
                    showLoadingDialog(getString(R.string.please_wait));
                    if (getBistroDialogFragment() instanceof BlikCodeDialogFragment && getBistroDialogFragment().isAdded()) {
                        getBistroDialogFragment().dismissAllowingStateLoss();
                    }
                }
                else if (extra.getEvent() == CFDEvent.blik_finish) {
                    hideLoadingDialog();
                    PBLDisplayUtils.unlockOrientation(this);
                    // A code must have exactly six characters. Otherwise the CFD goes back to the
                    // tip view and nothing is paid.
                    if (TextUtils.isEmpty(extra.getBlik()) || extra.getBlik().length() != 6) {
                        CFDEvent.showTip(getCurrentOrder(), getApp());
                    } else {
                        onBlikT6Code(extra.getBlik(), extra.getAmount());
                    }
                    pay.setEnabled(true);
                }
            } catch (Exception e) {
                Log.e(PaymentActivity.class.getSimpleName(), e.toString(), e);
            }
        }

        // Runs for every device result, not only CFD events.
        setupPaymentInfo();
        setupOptionList();
    }

    /**
     * Exposes the current order to collaborators such as the options adapter.
     */
    public Order getOrder() {
        return getCurrentOrder();
    }

    /**
     * Makes the user from data the cashier. If their active role has an active start-worktime
     * permission that does not always confirm, it happens at once. Otherwise a pattern opens that
     * starts other-type worktime first.
     */
    @Override
    public void logCashierDirectly(Intent data) {
        if (isDestroyed() || data == null) {
            return;
        }

        User user = (User) data.getSerializableExtra("user");
        // Permission lookup for the user's active role.
        TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User", UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));

        // Otherwise the pattern screen gets the hold, pay and card flags from the incoming data,
        // so they survive the extra step.
        if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
            updateCashier(user);
        } else {

            Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_start_work_cashier), null,
                    "start_cashier_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            intent.putExtra("bundle_user_popup_tab", user);
            if (data.getExtras() != null && data.getExtras().containsKey("action_hold_order") && data.getExtras().getBoolean("action_hold_order")) {
                intent.putExtra("action_hold_order", true);
            }
            if (data.getExtras() != null && data.getExtras().containsKey("action_pay_order") && data.getExtras().getBoolean("action_pay_order")) {
                intent.putExtra("action_pay_order", true);
            }
            if (data.getExtras() != null && data.getExtras().containsKey("action_add_card")) {
                intent.putExtra("action_add_card", data.getExtras().getSerializable("action_add_card"));
            }
            openActivityForResult(intent, LockPatternActivity.class, this::handleCashierWorkTimeResult);
        }
    }

    /**
     * Result of the loyalty card screen. With points charged the order is only recalculated;
     * otherwise the paid amount minus tip is recorded under the id that screen returned.
     */
    @Override
    public void paymentLoyaltyCard(Intent data) {
        if (isDestroyed() || data == null) {
            return;
        }

        UUID id = UUID.fromString(data.getStringExtra("bundle_payment_id"));
        // With points charged, no payment is recorded here.
        if (data.getExtras().containsKey("bundle_points_charged") && data.getExtras().getBoolean("bundle_points_charged")) {
            updateOrder(false);
        } else {
            PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
            // The amount minus the screen tip is recorded: 55.00 with a 5.00 tip records 50.00.
            // The card chosen on that screen is kept in the settings.
            BigDecimal newValue = new BigDecimal(data.getExtras().getDouble("bundle_amount_paid")).setScale(2, RoundingMode.HALF_UP);

            BigDecimal tip = getTipValue().negate();
            PaymentSettings paymentSettings = new PaymentSettings(id, getCurrentOrder(), data.getExtras().getBoolean("bundle_full_paid"), newValue.add(tip),
                    BigDecimal.ZERO, method);
            if (!trialOrder) {
                trialOrder = selectedPaymentMethod.isProbationaryOrder();
            }
            paymentSettings.setLoyaltyCard((LoyaltyCard) data.getExtras().getSerializable("selected_loyalty_card"));
            paymentSettings.setTrial(trialOrder).setTip(getTipValue());
            finishPayment(paymentSettings);
        }

        CFDEvent.showTip(getCurrentOrder(), getApp());
    }

    /**
     * The user comes back under the popup-tab key and becomes the cashier. A null result means
     * nothing changed.
     */
    private void handleCashierWorkTimeResult(Intent data) {
        if (data == null) {
            return;
        }
        User user = (User) data.getSerializableExtra("bundle_user_popup_tab");
        updateCashier(user);
    }

    /**
     * Both client screens share the clients handler with request code 9464.
     */
    private void handleDeliveryClientsResult(Intent data) {
        handleOpenClients(data, 9464);
    }

    private void handleInvoiceClientsResult(Intent data) {
        handleOpenClients(data, 9464);
    }

    /**
     * Opens the card screen with the amount and full flag carried in the dialog's tag.
     */
    @Override
    public void showLoyaltyCard(Object payTag) {
        paymentSettingsAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, LoyaltyCardActivity.class);
        prepareCurrentOrderToPass(intent);
        intent.setAction("action_activity_payment_loyalty_card");
        LoyaltyCardPaymentErrorObject errorObject = (LoyaltyCardPaymentErrorObject) payTag;
        intent.putExtra("bundle_price_selected", errorObject.amount.doubleValue());
        intent.putExtra("bundle_full_paid", errorObject.fullPaid);
        openActivityForResult(intent, LoyaltyCardActivity.class, this::handlePaymentLoyaltyCard);
    }

    /**
     * Opens the card screen for the chosen card. The card is passed by an id key built for this
     * screen.
     */
    @Override
    public void payByLoyaltyCard(LoyaltyCard selectedCard, Object payTag) {
        paymentSettingsAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, LoyaltyCardActivity.class);
        prepareCurrentOrderToPass(intent);
        intent.setAction("action_activity_payment_loyalty_card");
        setupPaymentInfo();
        LoyaltyCardPaymentErrorObject errorObject = (LoyaltyCardPaymentErrorObject) payTag;
        // For a full payment, the amountLeftToPay just recomputed by setupPaymentInfo replaces the
        // tagged amount.
        if (errorObject.fullPaid) {
            intent.putExtra("bundle_price_selected", amountLeftToPay);
        } else {
            intent.putExtra("bundle_price_selected", errorObject.amount.doubleValue());
        }
        intent.putExtra("bundle_full_paid", errorObject.fullPaid);
        prepareBeanToPass(intent, selectedCard, "selected_loyalty_card",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(selectedCard.getId(), PaymentActivity.class.getSimpleName()));
        openActivityForResult(intent, LoyaltyCardActivity.class, this::handlePaymentLoyaltyCard);
    }

    /**
     * Opens the clients screen on the delivery tab: tab 1, or the delivery fragment's name in TM.
     * The result goes to handleOpenClients.
     */
    public void openDelivery() {
        if (getCurrentOrder() == null) {
            startNewOrder();
        }
        Class cls = isTm() ? TMClientsActivity.class : ClientsPopupActivity.class;
        Intent intent = new Intent(this, cls);
        prepareCurrentOrderToPass(intent);
        // The tab is sent as a fragment name in TM and as an index elsewhere, so the extra is
        // typed as Serializable.
        intent.putExtra("bundle_tab", isTm() ? (Serializable) TMClientDeliveryDetailsFragment.class.getSimpleName() : (Serializable) Integer.valueOf(1));
        intent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        cls = isTm() ? TMClientsActivity.class : ClientsPopupActivity.class;
        openActivityForResult(intent, cls, this::handleDeliveryClientsResult);
    }

    /**
     * Same as openDelivery, but on the invoice tab: tab 2, or the invoice fragment's name.
     */
    public void openInvoice() {
        if (getCurrentOrder() == null) {
            startNewOrder();
        }
        Class cls = isTm() ? TMClientsActivity.class : ClientsPopupActivity.class;
        Intent intent = new Intent(this, cls);
        prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_tab", isTm() ? (Serializable) TMClientInvoiceDetailsFragment.class.getSimpleName() : (Serializable) Integer.valueOf(2));
        intent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        cls = isTm() ? TMClientsActivity.class : ClientsPopupActivity.class;
        openActivityForResult(intent, cls, this::handleInvoiceClientsResult);
    }

    @Override
    public void reloadContent(String content, Order order) {
    }

    /**
     * Applies a client pick. It reapplies the method, adjusts the deposit and invoice copy flags,
     * then either passes certain results on or recalculates.
     */
    @Override
    public void openClients(Intent data, int mode) {
        if(isDestroyed()) {
            return;
        }
        // The non-TM layout resets the spinner colour and reapplies the method, so discount state
        // follows any client change.
        if(!isTm()) {
            ((TextView) spinnerOtherPaymentTypes.getSelectedView()).setTextColor(ContextCompat.getColorStateList(this, R.color.textview_user_selector_color));
            applyPaymentMethod(false, this.selectedPaymentMethod == null ? firstPaymentMethod : this.selectedPaymentMethod, cashier);
        }
        // A deposit needs an invoice or a client; without either it is dropped.
        if (getCurrentOrder().isAddedDeposit() && getCurrentOrder().getOrderInvoice() == null && getCurrentOrder().getOrderClient() == null) {
            getCurrentOrder().setAddedDeposit(false);
        }
        // a deposit asked for (Deposit's OK) counts once the pick gave the order its client
        paymentSettingsAdapter.setDeposit(getCurrentOrder().isAddedDeposit());
        // An invoice copy is offered by default when the order has an invoice, no choice is stored
        // yet and a non-fiscal invoice printer is present.
        if (getCurrentOrder().hasInvoice() && getCurrentOrder().isInvoiceCopy() == null && PBLPrinterUtils.isInvoiceNonFiscalPrinterPresent(getApp())) {
            paymentSettingsAdapter.setInvoiceCopy();
        }
        // Client-filtered and takeover results close this screen and hand the result on.
        if (data != null && ("action_open_orders_client_filtered".equals(data.getAction()) || "action_takeover_order".equals(data.getAction()))) {
            finishWithResult(RESULT_OK, data.getAction(), data.getExtras());
        }
        else {
            updateOrder(false);
            paymentSettingsAdapter.notifyWithRefreshTypeList();
        }
    }

    /**
     * Stores the picked deposit as depositToSettle. UUID.fromString rejects anything that is not a
     * UUID. dispatchPayment settles it with the next full payment.
     */
    public void handleDepositSettle(Intent data) {
        if (data == null) {
            return;
        }
        // Without the key, only the options are refreshed.
        if (data.getExtras().containsKey("bundle_settle_deposit")) {
            UUID secondaryOrderNo = UUID.fromString(data.getExtras().getString("bundle_settle_deposit"));
            getCurrentOrder().setDepositToSettle(secondaryOrderNo.toString());
            paymentSettingsAdapter.notifyDataSetChanged();
            setupPaymentInfo();
        } else {
            paymentSettingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After the loyalty card screen, the order is recalculated and the CFD returns to the tip
     * view.
     */
    @Override
    public void openLoyaltyCard(Intent data) {
        if(isDestroyed()) {
            return;
        }
        updateOrder(false);
        paymentSettingsAdapter.notifyDataSetChanged();
        CFDEvent.showTip(getCurrentOrder(), getApp());
    }

    /**
     * After the settle-deposit pattern, opens the clients screen on the deposit tab (6, or the TM
     * fragment) in settle mode. The chosen deposit comes back to handleDepositSettle.
     */
    public void handlePatternSettleDeposit(Intent data) {
        Class cls = isTm() ? TMClientsActivity.class : ClientsPopupActivity.class;
        Intent intent = new Intent(this, cls);
        prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_tab", isTm() ? (Serializable) TMClientDepositDetailsFragment.class.getSimpleName() : (Serializable) Integer.valueOf(6));
        intent.putExtra("bundle_activity", PaymentActivity.class.getSimpleName());
        intent.putExtra("bundle_settle_deposit", true);
        intent.setAction("action_activity_clients");
        openActivityForResult(intent, isTm() ? TMClientsActivity.class : ClientsPopupActivity.class, this::handleDepositSettle);
    }

    /**
     * Cleans up before leaving, and reports a changed requested method for delivery settlement.
     */
    @Override
    public void finish() {
        // An open order without payments loses the discount this screen added, so leaving does not
        // keep a method's discount.
        if (globalDiscountApplied && getCurrentOrder().getPayments().isEmpty() && getCurrentOrder().getStatus() == Status.open) {
            getCurrentOrder().removeGlobalDiscountIfPossible();
            updateOrder(false);
        }
        // A delivery settlement whose requested method changed, compared by reference, returns
        // cancelled with the order data instead of a plain finish.
        if (fromDeliverySettlement && originalRequestedMethod != getCurrentOrder().getRequestedPaymentMethod()) {
            finishWithResult(RESULT_CANCELED, getIntent().getAction(), packDataToReturn());
        } else {
            super.finish();
        }
    }

    /**
     * If the card list fails to load, the card screen opens without a card, for the order's
     * left-to-pay value as a full payment.
     */
    @Override
    public void onCardListPulledFailed() {
        Intent intent = new Intent(this, LoyaltyCardActivity.class);
        prepareCurrentOrderToPass(intent);
        intent.setAction("action_activity_payment_loyalty_card");
        intent.putExtra("bundle_price_selected", getCurrentOrder().getLeftToPayValue());
        intent.putExtra("bundle_full_paid", true);
        openActivityForResult(intent, LoyaltyCardActivity.class, this::handlePaymentLoyaltyCard);
    }

    /**
     * Takes the first active card whose type is direct or direct_web, refreshing its client, and
     * passes it to the card screen. Without one the screen opens without a card.
     */
    @Override
    public void onCardListPulled(List<LoyaltyCard> loyaltyCards) {
        LoyaltyCard foundCard = null;
        for (LoyaltyCard card : loyaltyCards) {
            if (!card.isActive()) {
                continue;
            }
            if (card.getCardType() == null) {
                continue;
            }
            card.getCardType().refresh();
            // Cards without a type were already skipped, so getCardType is not null here.
            if ((PushableAbstractBean.Source.direct.name().equals(card.getCardType().getCardType())) ||
                    (PushableAbstractBean.Source.direct_web.name().equals(card.getCardType().getCardType()))) {
                if (card.getClient() != null) {
                    card.getClient().refresh();
                }
                foundCard = card;
                break;
            }
        }
        if (foundCard != null) {

            Intent intent = new Intent(this, LoyaltyCardActivity.class);
            prepareCurrentOrderToPass(intent);
            intent.setAction("action_activity_payment_loyalty_card");
            intent.putExtra("bundle_price_selected", getCurrentOrder().getLeftToPayValue());
            intent.putExtra("bundle_full_paid", true);
            prepareBeanToPass(intent, foundCard, "selected_loyalty_card",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(foundCard.getId(), PaymentActivity.class.getSimpleName()));
            openActivityForResult(intent, LoyaltyCardActivity.class, this::handlePaymentLoyaltyCard);
        } else {
            Intent intent = new Intent(this, LoyaltyCardActivity.class);
            prepareCurrentOrderToPass(intent);
            intent.setAction("action_activity_payment_loyalty_card");
            intent.putExtra("bundle_price_selected", getCurrentOrder().getLeftToPayValue());
            intent.putExtra("bundle_full_paid", true);
            openActivityForResult(intent, LoyaltyCardActivity.class, this::handlePaymentLoyaltyCard);
        }
    }

    /**
     * Discount settings changed elsewhere, so the options show the new amounts.
     */
    @Override
    public void refreshOrderDiscountSettings() {
        paymentSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * The RW discount gets the user chosen in the refund dialog as its authorizer before payment
     * goes on.
     */
    @Override
    public void refundNoteAdded(Order order, User selectedUser) {
        AppliedDiscount rwDiscount = order.getActiveGlobalRWDiscount();
        if (rwDiscount != null && rwDiscount.isFromRW()) {
            rwDiscount.setAuthorizedByUser(selectedUser);
            rwDiscount.setAuthorizedBy(selectedUser.getFullNameOrEmail());
        }
        validateAndPay(selectedUser);
    }

    /**
     * When the order asks for a method, that method is preselected and the choice is locked.
     * Otherwise the buttons and the spinner are unlocked.
     */
    public void selectRequestedPaymentMethod() {
        if (getCurrentOrder() != null && getCurrentOrder().getRequestedPaymentMethod() != null) {
            int index = -1;
            // Keeps the last matching index. -1 means the requested method is one of the quick
            // ones or is not in the list.
            for (Object object : paymentMethods) {
                PaymentMethod method = (PaymentMethod) object;
                if (method.equals(getCurrentOrder().getRequestedPaymentMethod())) {
                    index = paymentMethods.indexOf(method);
                }
            }
            // For a quick method, its button is highlighted by matching type.
            if (index == -1) {
                getCurrentOrder().getRequestedPaymentMethod().refresh();

                if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
                    if (firstPaymentMethod.getType().equals(getCurrentOrder().getRequestedPaymentMethod().getType())) {
                        payFirstMethod.setSelected(true);
                        paySecondMethod.setSelected(false);
                        payThirdMethod.setSelected(false);
                    } else if (secondPaymentMethod.getType().equals(getCurrentOrder().getRequestedPaymentMethod().getType())) {
                        paySecondMethod.setSelected(true);
                        payFirstMethod.setSelected(false);
                        payThirdMethod.setSelected(false);
                    } else if (thirdPaymentMethod.getType().equals(getCurrentOrder().getRequestedPaymentMethod().getType())) {
                        payThirdMethod.setSelected(true);
                        paySecondMethod.setSelected(false);
                        payFirstMethod.setSelected(false);
                    }
                }

                // A requested method locks the choice, so the order is paid with it unless the
                // buttons become clickable again.
                spinnerOtherPaymentTypes.setSelected(false);
                spinnerOtherPaymentTypes.setClickable(false);
                spinnerOtherPaymentTypes.setEnabled(false);
            }
            else {
                // For a spinner method, its entry is selected and no quick button is highlighted.
                spinnerOtherPaymentTypes.setSelection(index);
                spinnerOtherPaymentTypes.setClickable(false);
                spinnerOtherPaymentTypes.setEnabled(false);
                if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
                    payFirstMethod.setSelected(false);
                    paySecondMethod.setSelected(false);
                    payThirdMethod.setSelected(false);
                }
            }
            // The quick buttons stay visible but do not react to taps.
            if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
                payFirstMethod.setClickable(false);
                paySecondMethod.setClickable(false);
                payThirdMethod.setClickable(false);
            }
            // Overrides whatever setupPaymentMethod chose.
            selectedPaymentMethod = getCurrentOrder().getRequestedPaymentMethod();
            updateEnteredCashHint();
        }
        else {
            // Without a requested method everything is clickable. The spinner is re-enabled even
            // when the quick buttons are missing.
            if(payFirstMethod != null && paySecondMethod != null && payThirdMethod != null) {
                payFirstMethod.setClickable(true);
                paySecondMethod.setClickable(true);
                payThirdMethod.setClickable(true);
                spinnerOtherPaymentTypes.setClickable(true);
            }
            spinnerOtherPaymentTypes.setEnabled(true);
        }

        // The non-TM layout shows a locked, unselected spinner in the normal selector colour.
        if (!isTm() && !spinnerOtherPaymentTypes.isSelected() && !spinnerOtherPaymentTypes.isClickable() && spinnerOtherPaymentTypes.getSelectedView() != null) {
            ((TextView) spinnerOtherPaymentTypes.getSelectedView()).setTextColor(ContextCompat.getColorStateList(this, R.color.textview_user_selector_color));
        }
    }

    @OnClick(R.id.cancel_button)
    @Optional
    public void cancelButton() {
        finish();
    }

    @OnClick(R.id.close_button)
    public void closeButton() {
        finish();
    }

    /**
     * Starts the invoice number request again with the same amount and change. The result returns
     * to onReceivedInvoiceNumberListener.
     */
    @Override
    public void onRetryInvoiceNumber(PaymentMethod paymentMethod, PaymentTerminalInfo info, double amount, double change) {
        GetInvoiceNumberTask invoiceNumberTask = new GetInvoiceNumberTask(this, selectedPaymentMethod, paymentSettingsAdapter.isDeposit(),
                getCurrentOrder(), info, amount, change);
        invoiceNumberTask.start();
    }

    /**
     * Records a card payment of amount minus tip against what is left: 55.00 with a 5.00 tip
     * records 50.00. onPepSoftPosResult uses it as well.
     */
    @Override
    public void onPaxPepPay(PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
        PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
        BigDecimal remainingAmount = new BigDecimal(amountLeftToPay);
        BigDecimal amountPaid = amount.add(tip.negate()).setScale(2, RoundingMode.HALF_UP);
        remainingAmount = remainingAmount.setScale(2, RoundingMode.HALF_UP);
        finishTerminalPayment(remainingAmount, amountPaid, paymentTerminalInfo, tip, method);
    }

    @Override
    public void onPaymentTerminalSelected(Device device, PaymentMethod method) {
    }

    /**
     * Routes the terminal picked in the chooser the same way payCreditCard does, using the amount
     * the chooser was given.
     */
    @Override
    public void onPaymentTerminalSelected(Device device, BigDecimal amount, PaymentMethod method) {
        // The last-seen time is stored only when the device says it is due.
        if (device.isReadyToUpdateLastTimeSeenAt()) {
            Date date = PBLDateUtils.getDate();
            device.setLastTimeSeenAt(date);
            device.persistWithTime(date);
        }

        // Same terminal kinds and order as in payCreditCard.
        if (device.isPridalia()) {
            payPridalia(device, true);
        }
        else if (device.isPaxPeP()) {
            BigDecimal tip = getTipValue().negate();
            PaxPePConnectionUtils.handlePAXPeP(getApp(), getCurrentOrder(), amount.add(tip), getTipValue(), this);
        }
        else if (device.isSumUp()) {
            paySumUp(amount);
        }
        else if (device.isVivaWallet()) {
            payVivaWallet(amount);
        }
        else if (device.isPepSoftPos()) {
            payPepSoftPos(amount);
        }
        else if (device.isEserviceSoftPos()) {
            payEService(amount.add(getTipValue().negate()));
        }
        else {
            // Generic terminals reuse the task created before the chooser opened. Without it
            // nothing starts.
            if (paymentTask != null) {
                pay.setEnabled(false);
                ((PaymentTerminalTask) paymentTask).setDevice(device);
                ((PaymentTerminalTask) paymentTask).start(device, this, method);
                setBistroDialogFragment(PaymentTerminalStatusDialogFragment.getInstance(this, paymentTask, cashier, method));
                Bundle args = new Bundle();
                args.putDouble("dialog_amount_card", paymentTask.getAmount());
                showDialogFragment(getBistroDialogFragment(), args);
            }
        }
    }

    /**
     * FROB print lines are not used on this screen.
     */
    @Override
    public void onPrint(List<FrobPrintLine> printLines) {

    }

    /**
     * The Inpay transaction was paid (the task reports it after the success screen): the amount is
     * recorded as a payment by the selected Inpay method, as other methods are.
     */
    @Override
    public void onInpayTransactionCreated(double dueAmount) {
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        PBLDisplayUtils.unlockOrientation(this);
        BigDecimal paidAmount = BigDecimal.valueOf(dueAmount).setScale(2, RoundingMode.HALF_UP);
        BigDecimal leftToPay = new BigDecimal(amountLeftToPay).setScale(2, RoundingMode.HALF_UP);
        // The payment is full when the due amount reaches what is left: 70.00 due with 70.00 left
        // is full, while 40.00 is partial.
        payByDefaultMethod(paidAmount, leftToPay, paidAmount.compareTo(leftToPay) >= 0);
    }

    @Override
    public void onInpayTransactionCFD(double amount) {
    }

    /**
     * Failure closes the Inpay dialog, re-enables Pay and unlocks the screen.
     */
    @Override
    public void onInpayTransactionFailure() {
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        pay.setEnabled(true);
        showToast(R.string.inpay_failure, 2);
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    @Override
    public void onInpayTransactionFailureMessage(String error) {
        pay.setEnabled(true);
        showToast(error, 2);
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    /**
     * Shows a non-cancellable loading dialog under the Inpay tag.
     */
    @Override
    public void onInpayTransactionShowLoading() {
        setBistroDialogFragment(BistroLoadingDialog.newInstance(getString(R.string.please_wait)));
        getBistroDialogFragment().setCancelable(false);
        getBistroDialogFragment().show(getSupportFragmentManager(), InpayDialogFragment.class.getSimpleName());
    }

    /**
     * Replaces any open dialog with the Inpay dialog built from the container.
     */
    @Override
    public void onInpayTransactionShowDialog(InpayContainer container) {
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        setBistroDialogFragment(InpayDialogFragment.newInstance(container, this, false));
        getBistroDialogFragment().show(getSupportFragmentManager(), InpayDialogFragment.class.getSimpleName());
    }

    /**
     * Shows a non-cancellable success message until onInpayTransactionCreated closes it.
     */
    @Override
    public void onInpayTransactionShowSuccess() {
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        setBistroDialogFragment(BistroLoadingDialog.newInstance(getString(R.string.inpay_success)));
        getBistroDialogFragment().setCancelable(false);
        getBistroDialogFragment().show(getSupportFragmentManager(), InpayDialogFragment.class.getSimpleName());
    }

    /**
     * Inpay is not supported, so Pay and orientation are released and an error is shown.
     */
    @Override
    public void onInpayTransactionNotSupported() {
        pay.setEnabled(true);
        showToast(R.string.inpay_failure, 2);
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    @Override
    public void onInpayTransactionUnknown(OnInpayPaymentTask inpayPaymentTask) {
        pay.setEnabled(true);
        showToast(R.string.inpay_failure, 2);
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        PBLDisplayUtils.unlockOrientation(this);
        PBLUtils.hideKeyboard(this);
    }

    /**
     * Closes the current dialog before the task tries again.
     */
    @Override
    public void onInpayTransactionRetry() {
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
    }

    /**
     * The terminal cannot do this payment: the task is unsubscribed as a failure, the dialog is
     * closed and Pay is re-enabled.
     */
    @Override
    public void onTerminalNotSupported() {
        if (paymentTask != null) {
            paymentTask.unsubscribe(true);
        }
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }
        pay.setEnabled(true);
        showToast(R.string.terminal_not_supported, 2);
    }

    /**
     * Switches to the UI thread, since this arrives from the worker thread started in
     * payPepSoftPos.
     */
    @Override
    public void onPepSoftPosPay(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
        runOnUiThread(() -> onPepSoftPosResult(status, paymentTerminalInfo, amount, tip));
    }

    /**
     * Only status ok records a payment; other statuses change nothing here. The amount is recorded
     * as given, since payEService sent it without the tip.
     */
    @Override
    public void onEServiceSoftResponse(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
        if (status == TerminalStatus.ok) {
            PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
            BigDecimal remainingAmount = new BigDecimal(amountLeftToPay);
            remainingAmount = remainingAmount.setScale(2, RoundingMode.HALF_UP);
            finishTerminalPayment(remainingAmount, amount, paymentTerminalInfo, tip, method);
        }
    }

    /**
     * A failed transaction only shows an error through the application object.
     */
    @Override
    public void onEServiceSoftFailure(BigDecimal amount, BigDecimal tip) {
        GalmelorApplication application = getApp();
        application.showToast(R.string.payment_terminal_error, 2);
    }

    /**
     * After terminal login, the waiting task is restarted with its stored amount and the method
     * from the login dialog.
     */
    @Override
    public void onAuthorizationSuccess(PaymentMethod method) {
        ((PaymentTerminalTask) paymentTask).start(PaymentActivity.this, paymentTask.getAmount(), method);
    }

    /**
     * Status ok records the payment through onPaxPepPay. Anything else shows an error and prints a
     * cancellation slip. Pay is re-enabled in both cases.
     */
    private void onPepSoftPosResult(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip) {
        if (status == TerminalStatus.ok) {
            onPaxPepPay(paymentTerminalInfo, amount, tip);
        } else {
            showToast(R.string.payment_terminal_error, 2);
            PBLPrinterUtils.sendCardCancellation(getApp(), getCurrentOrder(), paymentTerminalInfo, amount.doubleValue());
        }
        pay.setEnabled(true);
    }
}
