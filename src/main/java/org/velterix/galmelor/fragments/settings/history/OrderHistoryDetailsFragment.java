/*
 * Shows one closed order from the order history and lets the user refund it, reprint its documents
 * and change its payment or fiscal type. The screen is built in onGetSafeFullOrder once
 * OrderHistoryDetailsGetSafeFullOrderTask delivers the loaded order, its notes and the item
 * adapter. The adapter's selection then decides whether a refund covers the ticked items or the
 * whole order. A card refund with a configured terminal first runs through a terminal client,
 * whose callbacks and EventBus events arrive in this class; the database refund is written by
 * refund() on a worker thread once a success callback arrives. Cash refunds, and card refunds
 * without a terminal, go straight to refund(). Worker threads reach the views only by posting to
 * the main-looper handler, and they share the fields order, cashier, refundCashier and
 * paymentMethod with the UI thread.
 */
package org.velterix.galmelor.fragments.settings.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridalia.app2app.Amount;
import com.pridalia.app2app.Client;
import com.pridalia.app2app.ProvisionStatusBroadcastReceiver;
import com.pridalia.nexo.retailerapi.RTRAmountsResp;
import com.pridalia.nexo.retailerapi.RTRPaymentResponse;
import com.pridalia.nexo.retailerapi.RTRResultType;
import com.pridalia.nexo.retailerapi.RTRReversalResponse;
import com.pridalia.nexo.retailerapi.RTRSaleToPOIResponse;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.RefundReason;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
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
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.SnapshotType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.EServiceSoftPosInterface;
import com.galmelor.poslib.interfaces.OnTerminalRefund;
import com.galmelor.poslib.interfaces.PaxPePRefundInterface;
import com.galmelor.poslib.interfaces.PaxPePVoidInterface;
import com.galmelor.poslib.interfaces.PePSoftPosVoidInterface;
import com.galmelor.poslib.tasks.PaymentTerminalRefundTask;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSnapshotUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.orderhistory.OnItemFiscalSelectedListener;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryItemAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChoosePaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EditPaymentDialog;
import org.velterix.galmelor.fragments.dialogs.PaymentTerminalStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TerminalPaymentStatusDialog;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.CurrentOrderOwner;
import org.velterix.galmelor.interfaces.OnOrderHistoryDetailsGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;
import org.velterix.galmelor.tasks.OrderHistoryDetailsGetSafeFullOrderTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBOpenOrdersUtils;
import org.velterix.galmelor.views.TimeTicker;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

/**
 * Implements the callback interfaces of the load task, the generic refund task, the terminal
 * chooser and the device-specific void and refund clients, so every terminal path reports back
 * here and can end in the same refund().
 */
public class OrderHistoryDetailsFragment extends AbstractSettingsFragment implements Constants, CurrentOrderOwner,
        OnOrderHistoryDetailsGetSafeFullOrderListener, OnTerminalRefund, OnPaymentTerminalSelected, PaxPePVoidInterface,
        PaxPePRefundInterface, PePSoftPosVoidInterface, EServiceSoftPosInterface {
    private final static String LOG_TAG = "OrderHistoryDetailsFragment";
    private View rootView;
    private GalmelorApplication app;
    private User cashier;
    /**
     * Set in onViewCreated from the passable-bean store, then replaced by the task's fully loaded
     * copy in onGetSafeFullOrder. The refund workers and terminal callbacks read this field at the
     * moment they run, not when the refund was started.
     */
    private Order order;
    /**
     * Parallel lists: entry i of labelViews and entry i of valueViews describe the same payment or
     * client, and populateSummary pairs them by index. Every code path adds to both lists
     * together, and any new path must keep that pairing.
     */
    private List<View> labelViews = new ArrayList<>(), valueViews = new ArrayList<>();
    /**
     * Comes from the load task. Its getSelected() map of ticked item to row view is empty when
     * nothing is ticked, and refund() and getRefundAmount() read that empty map as "refund the
     * whole order".
     */
    private OrderHistoryItemAdapter itemAdapter;

    private LayoutInflater inflater;

    /**
     * Bound to the main looper, so the worker threads started for refunds and kitchen reprints
     * post their progress and completion view updates through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OrderHistoryDetailsGetSafeFullOrderTask fullOrderTask;
    /**
     * The generic terminal refund task. It is kept so the success, failure and not-supported
     * callbacks can unsubscribe it, and onCreateView takes it back from the status dialog after
     * the fragment is recreated.
     */
    private PaymentTerminalRefundTask terminalRefundTask;

    /**
     * Method recorded on the refund payment. It starts as cash, becomes the method of the last
     * active payment when the order loads, and then follows whatever the refund payment spinner
     * selects. startRefund also reads it to choose between the card and cash paths.
     */
    private PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.cash.name());
    /**
     * Status dialog of a generic terminal refund. Each terminal callback closes it with
     * cancelPayment() only when it is a PaymentTerminalStatusDialogFragment that is still added.
     */
    private BistroDialogFragment terminalDialog;

    /**
     * Listener on the fiscal-type spinner. It is created only after the order has loaded, so
     * handleChangeRecipe, which passes the pattern result to it, must not be used before then.
     */
    private OnItemFiscalSelectedListener fiscalListener;
    /**
     * Read from RefundSettings in onCreate. When true, the refund flow asks for a reason first,
     * and refund() writes the note text into refund notes on both orders and, for full refunds,
     * into the invoice delete comment.
     */
    private boolean askRefundReason = false;
    /**
     * Set after a refund, by a matching fiscal broadcast or through setOrderChanged. onDestroyView
     * then asks the activity to refresh its order list.
     */
    private boolean orderChanged = false;
    /**
     * User recorded as the refunder. startRefund stores it because terminal results arrive later,
     * in callbacks that no longer have the pattern's user, and they pass this field to refund().
     */
    private User refundCashier;

    @BindView(R.id.order_dialog_history_table_layout)
    TableLayout tableLayout;
    @BindView(R.id.layout_second_column)
    LinearLayout layoutSecond;
    @BindView(R.id.layout_third_column)
    LinearLayout layoutThird;
    @BindView(R.id.order_dialog_time_max)
    TextView textViewMaxTime;
    @BindView(R.id.order_dialog_fiscal_change_label)
    TextView textViewFiscal;
    @BindView(R.id.order_dialog_open_time)
    TextView textViewOrderOpenTime;
    @BindView(R.id.order_dialog_time)
    TextView textViewOrderTime;
    @BindView(R.id.order_dialog_status)
    TextView textViewOrderStatus;
    @BindView(R.id.order_dialog_people)
    TextView textViewOrderPeople;
    @BindView(R.id.order_history_note)
    TextView textViewNote;
    @BindView(R.id.order_history_refund_note)
    TextView textViewRefundNote;
    @BindView(R.id.fiscal_type)
    Spinner spinnerFiscal;
    @BindView(R.id.print_confirm_block)
    RelativeLayout layoutPrint;
    @BindView(R.id.confirm_layout)
    View confirmLayout;
    @BindView(R.id.confirm_arrow)
    View arrow;
    @BindView(R.id.refund_confirm_block)
    View layoutRefund;
    @BindView(R.id.button_confirm_refund)
    View buttonConfirmRefund;
    @BindView(R.id.button_cancel_refund)
    View buttonCancelRefund;
    @BindView(R.id.order_dialog_refund_button)
    View buttonRefund;
    @BindView(R.id.button_refund_copy)
    View buttonRefundCopy;
    @BindView(R.id.refund_to_card_checkbox)
    CheckBox refundToCardCheckbox;
    @BindView(R.id.refund_stock_depletion)
    CheckBox refundStockDepletion;
    @BindView(R.id.refund_payment_type)
    Spinner spinnerRefundPayment;
    @BindView(R.id.note_layout)
    View noteLayout;
    @BindView(R.id.refund_note_spinner)
    Spinner spinnerRefundNote;
    @BindView(R.id.refund_note)
    EditText refundNote;
    @BindView(R.id.layout_for_payment_methods)
    @Nullable
    LinearLayout layoytForPaymentMethods;
    @BindView(R.id.layout_for_payment_methods_prices)
    @Nullable
    LinearLayout layoytForPaymentMethodsPrices;
    @BindView(R.id.invoice_warning_label)
    TextView invoiceWarningLabel;

    /**
     * One listener for every button on the screen, dispatched by view id. Actions that may need a
     * permission check shouldAskForPermission first and otherwise open LockPatternActivity; the
     * user returned from the pattern then drives the same action as the direct path.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.order_dialog_refund_button:
                    // Toggles the refund block. A hidden block is shown next to the button, and a
                    // visible one is reset. Both branches run on the activity handler 100 ms
                    // later; the show branch hides the keyboard first.
                    if (layoutRefund.getVisibility() != View.VISIBLE) {
                        getBistroActivity().hideKeyboard();
                        getBistroActivity().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRefundBlockAndArrow(view);
                            }
                        }, 100);
                    } else {
                        getBistroActivity().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetRefundBlock();
                            }
                        }, 100);
                    }
                    break;
                case R.id.order_dialog_print_button:
                    if (layoutPrint.getVisibility() != View.VISIBLE) {
                        // pokaż opcje do drukowania
                        layoutRefund.setVisibility(View.GONE);
                        arrow.setVisibility(View.VISIBLE);
                        layoutPrint.setVisibility(View.VISIBLE);
                        final float arrowX;
                        // Before the arrow has been laid out its width is 0, so half of a 41 dp
                        // arrow is estimated from the density bucket. densityDpi / 160 is integer
                        // division: at 320 dpi it gives 2 and the offset is 41 px; at 240 dpi it
                        // gives 1 and 41 * 1 / 2 gives 20 px; at 120 dpi it gives 0, which leaves
                        // the arrow's left edge at the button centre.
                        if (arrow.getWidth() == 0) {
                            arrowX = view.getX() + view.getWidth() / 2 - (41 * (getResources().getDisplayMetrics().densityDpi / 160) / 2);
                        } else {
                            arrowX = view.getX() + view.getWidth() / 2 - (arrow.getWidth() / 2);
                        }
                        arrow.setX((int) arrowX);
                    } else {
                        // jeśli jest widoczny przycisk i strzałoka "Drukuj", schowaj
                        hidePrintBlock();
                        rootView.invalidate();
                    }
                    break;
                case R.id.button_cancel_print:
                    hidePrintBlock();
                    break;
                case R.id.button_confirm_refund:
                    // A logged-in cashier skips the pattern unless refund permission is required
                    // for this order. In that case, or with no cashier, the pattern activity
                    // supplies the user. The direct path passes the cashier as both the logged-in
                    // and the refunding user.
                    if (cashier != null && !shouldAskForPermission("refund", "Order", order.getTransactionId())) {
                        startRefund(cashier, cashier);
                    } else {
                        startRefundPattern();
                    }
                    hideRefundBlock();
                    break;
                case R.id.button_cancel_refund:
                    EditText refundNote = rootView.findViewById(R.id.refund_note);
                    refundNote.setText("");
                    hideRefundBlock();
                    break;
                // Kitchen reprint needs a logged-in cashier. With one, the pattern is asked for
                // only when reprint_kitchen permission is required for this order's transaction.
                case R.id.button_kitchen:
                    if (cashier == null) {
                        showToast(R.string.bistro_toast_no_cashier, 2);
                        break;
                    }
                    if (shouldAskForPermission("reprint_kitchen", "Order", order.getTransactionId())) {
                        startReprintKitchenPattern();
                    } else {
                        printKitchenTicket(cashier);
                    }
                    break;
                case R.id.button_delivery:
                    PBLPrinterUtils.sendNotifyDeliveryIntents(app, order);
                    hidePrintBlock();
                    break;
                case R.id.button_add_refund_note:
                    EditText refundNote2 = rootView.findViewById(R.id.refund_note);
                    // The reason step accepts only non-empty text. Once the keyboard is hidden,
                    // the confirmation replaces the reason block 100 ms later; an empty field only
                    // shows a toast and keeps the block open.
                    if (!refundNote2.getText().toString().equals("")) {
                        getBistroActivity().hideKeyboard();
                        getBistroActivity().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRefundConfirmationDelayed();
                            }
                        }, 100);
                    } else {
                        showToast(R.string.order_history_refundation_note_empty, 2);
                    }
                    break;
                case R.id.button_cancel_refund_note:
                    EditText refundNote3 = rootView.findViewById(R.id.refund_note);
                    refundNote3.setText("");
                    noteLayout.setVisibility(View.GONE);
                    hideRefundBlock();
                    break;
                case R.id.order_dialog_edit_payment:
                    // Editing payments can need change_order_payment permission, checked without a
                    // transaction id. The pattern's returned data is not read: reaching the result
                    // callback is enough to open the edit dialog.
                    if (shouldAskForPermission("change_order_payment", "Order")) {
                        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getBistroActivity().getString(R.string.pattern_operation_change_order_payment), null, "change_order_payment", "Order");
                        openActivityForResult(intent, LockPatternActivity.class, data -> showEditPaymentDelayed(data));
                    } else {
                        showEditPaymentDialog();
                    }
                    break;
                // Prints one copy for each recorded receipt print of the order. The pattern is
                // asked for only when print_receipt_copy permission is required, and no copy is
                // printed without a logged-in cashier.
                case R.id.button_receipt_copy:
                    if (cashier == null) {
                        showToast(R.string.bistro_toast_no_cashier, 2);
                        break;
                    }
                    if (shouldAskForPermission("print_receipt_copy", "Order", order.getTransactionId())) {
                        startReceiptCopyPattern();
                    } else {
                        printReceiptCopies(cashier);
                    }
                    break;
                case R.id.button_refund_copy:
                    if (cashier != null) {
                        // Reprints the refund slip of this order with the logged-in cashier,
                        // passing an empty item set, and closes the print block.
                        PBLPrinterUtils.sendPrintOrderRefundIntents(app, order, cashier, new HashSet<>());
                        hidePrintBlock();
                    } else
                        showToast(R.string.bistro_toast_no_cashier, 2);
                    break;
                case R.id.button_print_fiscal:
                    // A receipt that was never printed is printed straight away by a logged-in
                    // cashier. A reprint, or any print without a cashier, goes through the pattern
                    // unless a cashier is logged in and reprint_receipt permission is not
                    // required.
                    if (ReceiptStatus.not_printed == order.getReceiptStatus() && cashier != null)
                        printInvoiceOrReceipt(cashier);
                    else {
                        if (cashier == null || shouldAskForPermission("reprint_receipt", "Order", order.getTransactionId()))
                            startReceiptReprintPattern();
                        else
                            printInvoiceOrReceipt(cashier);
                    }
                    break;
                case R.id.button_print_trial:
                    // Prints directly when a cashier is logged in and either no permission is
                    // needed or no trial has been printed yet; every other case opens the pattern.
                    // Example: permission required and a trial already printed gives the pattern
                    // even with a cashier; permission not required but no cashier also gives the
                    // pattern.
                    if (!shouldAskForPermission("print_test_receipt", "Order", order.getTransactionId())
                            || !order.isTrialAlreadyPrinted())
                        if (cashier != null)
                            printTrialReceipt(cashier);
                        else
                            startTestPrintPattern();
                    else
                        startTestPrintPattern();
                    break;
            }
        }

        // Closes the refund flow completely: the confirmation, the refund block with its arrow and
        // the reason step, so the next tap starts from the beginning.
        private void resetRefundBlock() {
            confirmLayout.setVisibility(View.GONE);
            hideRefundBlock();
            noteLayout.setVisibility(View.GONE);
            rootView.invalidate();
        }

        private void showRefundBlockAndArrow(final View view) {
            confirmLayout.setVisibility(View.GONE);
            layoutPrint.setVisibility(View.GONE);
            // With reasons enabled, the reason step comes first and the confirmation follows from
            // button_add_refund_note; otherwise the confirmation is shown at once. In the isTm()
            // layout the question text is hidden during the reason step.
            if (askRefundReason) {
                layoutRefund.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                refundNote.setText("");
                if (getBistroActivity().isTm())
                    rootView.findViewById(R.id.textview_refund_question).setVisibility(View.GONE);
                else
                    ((TextView) rootView.findViewById(R.id.textview_refund_question)).setText(getString(R.string.order_history_refundation_question_note));
            } else {
                showRefundConfirmation();
            }
            final float arrowX;
            // Same arrow placement as for the print block, plus a case for 120 dpi, where
            // densityDpi / 160 is 0 and a fixed 15 px offset is used instead. Example at 240 dpi
            // before layout: a button at x=300 that is 200 px wide gives 300 + 100 - 20 = 380.
            if (arrow.getWidth() == 0 && getResources().getDisplayMetrics().densityDpi == 120) {
                arrowX = view.getX() + view.getWidth() / 2 - 15;
            } else if (arrow.getWidth() == 0) {
                arrowX = view.getX() + view.getWidth() / 2 - (41 * (getResources().getDisplayMetrics().densityDpi / 160) / 2);
            } else {
                arrowX = view.getX() + view.getWidth() / 2 - (arrow.getWidth() / 2);
            }
            arrow.setX((int) arrowX);
        }

        private void showEditPaymentDelayed(Intent data) {
            showEditPaymentDialog();
        }

        private void showRefundConfirmationDelayed() {
            showRefundConfirmation();
        }
    };

    /**
     * Reads the cashier and the refund-reason setting once per fragment instance, and registers
     * with EventBus before any view exists, so sticky terminal events that were already posted are
     * delivered as soon as registration happens.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = getApp();
        cashier = app.getCurrentCashier();
        askRefundReason = RefundSettings.askForReasonRefundingOrder();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isTm() variant inflates its own layout and wires its back button to return to the
        // previous fragment. Both variants are then bound by ButterKnife against the same field
        // ids.
        if (getBistroActivity().isTm()) {
            rootView = inflater.inflate(R.layout.fragment_order_history_details_tm, container, false);
            rootView.findViewById(R.id.back_button).setOnClickListener(this::returnToPreviousScreen);
        } else    // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_order_history_details, container, false);
        this.inflater = inflater;
        ButterKnife.bind(this, rootView);
        initializeProgressLayout(rootView);

        PBDisplayUtils.fixCheckboxMargins(refundStockDepletion, getAaActivity());

        ((TextView) rootView.findViewById(R.id.progress_label)).setTextColor(ContextCompat.getColor(app, R.color.white));
        buttonRefund.setOnClickListener(clickListener);
        rootView.findViewById(R.id.order_dialog_print_button).setOnClickListener(clickListener);
        buttonConfirmRefund.setOnClickListener(clickListener);
        buttonCancelRefund.setOnClickListener(clickListener);
        // The trial and receipt-copy buttons are shown only when a matching printer is configured,
        // and only then do they get the click listener.
        if (PBLPrinterUtils.isTrialPrinterPresent(app)) {
            rootView.findViewById(R.id.button_print_trial).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_print_trial).setOnClickListener(clickListener);
        } else
            rootView.findViewById(R.id.button_print_trial).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_print_fiscal).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_kitchen).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_delivery).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_cancel_print).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_add_refund_note).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_cancel_refund_note).setOnClickListener(clickListener);
        rootView.findViewById(R.id.order_dialog_edit_payment).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_refund_copy).setOnClickListener(clickListener);
        if (PBLPrinterUtils.isReceiptCopyPrinterPresent(app)) {
            rootView.findViewById(R.id.button_receipt_copy).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_receipt_copy).setOnClickListener(clickListener);
        } else
            rootView.findViewById(R.id.button_receipt_copy).setVisibility(View.GONE);
        // Marks the history tab in the activity's radio group, which expects the hosting activity
        // layout to contain R.id.radiogroup.
        RadioGroup radioGroup = getActivity().findViewById(R.id.radiogroup);
        radioGroup.check(R.id.button_history);

        // The progress overlay stays over the order container until onGetSafeFullOrder has built
        // the view, or until a later refund or print hides it.
        showProgressLayout(null, rootView.findViewById(R.id.order_history_container));

        setupRefundReasonSpinner();

        // After recreation, a status dialog that survived is found by its tag. This fragment
        // becomes its listener again and takes back its PaymentTerminalRefundTask, so the
        // callbacks of a refund already running keep reaching this instance.
        if (savedInstanceState != null) {
            if (getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()) instanceof PaymentTerminalStatusDialogFragment) {
                ((PaymentTerminalStatusDialogFragment) getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName())).setListener(this);
                terminalRefundTask = (PaymentTerminalRefundTask) ((PaymentTerminalStatusDialogFragment) (terminalDialog = (BistroDialogFragment) getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()))).getTask();
            }
        }
        // The fiscal receiver is registered on the activity context as exported and is
        // unregistered in onDetach. It reacts only to action_order_fiscal_success for this order's
        // id.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_order_fiscal_success");
        ContextCompat.registerReceiver(getBistroActivity(), fiscalReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        return rootView;
    }

    private void returnToPreviousScreen(View view) {
        getBistroActivity().returnToPreviousFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order comes from the app's passable-bean store, which hands it out once. A kept
        // instance keeps its order; onSaveInstanceState puts it back for a recreated one.
        if (order == null && getArguments() != null)
            order = (Order) app.getPassableBean(getArguments().getString("bundle_order_id"));

        // The task loads the full order in the background. subscribe attaches this fragment as the
        // receiver of its result, which arrives in onGetSafeFullOrder.
        fullOrderTask = new OrderHistoryDetailsGetSafeFullOrderTask(order, OrderHistoryDetailsFragment.this);
        fullOrderTask.subscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (order != null && getArguments() != null)
            app.addPassableObject(getArguments().getString("bundle_order_id"), order);
    }

    @Override
    public void onDestroyView() {
        // Refreshes the activity's order list only when something changed and the activity is
        // still alive. Unsubscribing the task stops a late load result from reaching a view that
        // no longer exists.
        if (orderChanged && getBistroActivity() != null && !getBistroActivity().isDestroyed())
            getBistroActivity().onRefreshOrdersList();

        if (fullOrderTask != null)
            fullOrderTask.unsubscribe();

        super.onDestroyView();
    }

    /**
     * Undoes the orientation lock a terminal refund may have set, and removes the fiscal receiver
     * and the EventBus subscriptions registered when the fragment was created.
     */
    @Override
    public void onDetach() {
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        super.onDetach();
        getBistroActivity().unregisterReceiver(fiscalReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds every row afresh from the adapter, without a recycled view. Calling it again after
     * removeAllViews redraws the rows with their current refund state, which onRefundCompleted
     * relies on.
     */
    private void addItemRows(OrderHistoryItemAdapter orderHistoryItemAdapter) {
        for (int i = 0; i < orderHistoryItemAdapter.getCount(); i++) {
            tableLayout.addView(orderHistoryItemAdapter.getView(i, null, null));
        }
    }

    private void showRefundConfirmation() {
        TextView textViewRefundQuestion = rootView.findViewById(R.id.textview_refund_question);
        textViewRefundQuestion.setVisibility(View.VISIBLE);
        // The question names the selected items when any are ticked, otherwise the whole order.
        // When the order has an invoice, its number is shown as a warning before the refund is
        // confirmed.
        if (!itemAdapter.getSelected().isEmpty())
            textViewRefundQuestion.setText(getString(R.string.order_history_refundation_question_details));
        else
            textViewRefundQuestion.setText(getString(R.string.order_history_refundation_question));
        Invoice invoice = PBLDbUtils.getInvoiceForOrder(order);
        if (invoice != null) {
            invoiceWarningLabel.setVisibility(View.VISIBLE);
            invoiceWarningLabel.setText(getString(R.string.order_history_invoice_warning, invoice.getNumber()));
        }
        noteLayout.setVisibility(View.GONE);
        layoutRefund.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs last in onGetSafeFullOrder, after the label and value views exist, because
     * populateSummary fills them. Portrait shows the predicted time in its own view, while
     * landscape appends it to the elapsed time in bindOrderDetails.
     */
    public final void initViews() {
        if (order.getOrderNote() != null)
            textViewNote.setVisibility(View.VISIBLE);
        if (order.hasRefundNote())
            textViewRefundNote.setVisibility(View.VISIBLE);
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, app.getCurrentLocation())) {
            textViewOrderOpenTime.setVisibility(View.VISIBLE);
            textViewOrderTime.setVisibility(View.VISIBLE);
            if (getBistroActivity().isTm()){
                rootView.findViewById(R.id.order_dialog_time_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.order_dialog_time_divider).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.order_dialog_open_time_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.order_dialog_open_time_divider).setVisibility(View.VISIBLE);
            }
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            textViewMaxTime.setVisibility(View.VISIBLE);
        }

        populateSummary();
        // The refund copy button appears only when at least one active item has already been
        // refunded. For paid_refundable_deposit orders the stock checkbox is forced on and locked,
        // and refund() computes stockDepletion as false for that status.
        buttonRefundCopy.setVisibility(hasRefundedItems(order) ? View.VISIBLE : View.GONE);
        if (order.getStatus() == Status.paid_refundable_deposit) {
            refundStockDepletion.setChecked(true);
            refundStockDepletion.setEnabled(false);
        }
    }

    /**
     * An item counts as refunded once it links to its refund item, and inactive items are ignored.
     * This check and hasActiveNonRefundedItems both return false for an order with no items.
     */
    private boolean hasRefundedItems(Order order) {
        for (OrderItem item : order.getOrderItems())
            if (item.isActive() && item.getRefundedToOrderItem() != null)
                return true;
        return false;
    }

    /**
     * False means nothing is left to refund. onGetSafeFullOrder then disables the refund button,
     * and refund() marks the order as taken.
     */
    private boolean hasActiveNonRefundedItems(Order order) {
        for (OrderItem item : order.getOrderItems())
            if (item.isActive() && item.getRefundedToOrderItem() == null)
                return true;
        return false;
    }

    /**
     * Hands the order to LockPatternActivity through the passable-bean store under an
     * activity-scoped key. The result callback receives the user who drew the pattern; if the
     * pattern returns no user, nothing happens, otherwise that user refunds as both the logged-in
     * and the refunding user.
     */
    private void startRefundPattern() {
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_refund_order), null, "refund", "Order", order.getTransactionId());
        if (order != null) {
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, data -> onRefundResult(data));
        }
    }

    private void onRefundResult(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");
        if (cashier == null)
            return;

        startRefund(cashier, cashier);
    }

    private void startTestPrintPattern() {
        // Same pattern flow as startRefundPattern, for the print_test_receipt permission; the user
        // returned by the pattern prints the trial receipt.
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_print_test_recipe), null, "print_test_receipt", "Order", order.getTransactionId());
        if (order != null) {
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, data -> onTrialPrintResult(data));
        }
    }

    private void onTrialPrintResult(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");
        if (cashier == null)
            return;

        printTrialReceipt(cashier);
    }

    private void startReceiptCopyPattern() {
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_print_copy_recipe), null, "print_receipt_copy", "Order", order.getTransactionId());
        if (order != null) {
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, data -> onReceiptCopyResult(data));
        }
    }

    /**
     * printReceiptCopies does not read the user, so the copies are printed whatever user the
     * pattern returns.
     */
    private void onReceiptCopyResult(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");

        printReceiptCopies(cashier);
    }

    private void startReceiptReprintPattern() {
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_print_recipe), null, "reprint_receipt", "Order", order.getTransactionId());
        if (order != null) {
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, data -> onReprintReceiptResult(data));
        }
    }

    private void onReprintReceiptResult(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");
        if (cashier == null)
            return;

        printInvoiceOrReceipt(cashier);
    }

    /**
     * Public entry for the fiscal-type spinner flow: it opens the pattern with the given intent. A
     * confirmed pattern passes its user to fiscalListener.onChangeConfirmed, and a cancelled one
     * calls onChangeNotConfirmed, so the listener must already exist.
     */
    public void handleChangeRecipe(Intent intent) {
        openActivityForResult(intent, LockPatternActivity.class, data -> onChangeRecipeConfirmed(data),
                data -> onChangeRecipeNotConfirmed(data));
    }

    private void onChangeRecipeConfirmed(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");
        fiscalListener.onChangeConfirmed(cashier);
    }

    private void onChangeRecipeNotConfirmed(Intent data) {
        fiscalListener.onChangeNotConfirmed();
    }

    /**
     * Fills the reason spinner with the refund reasons for the current layout variant. Position 0
     * is treated by refundNoteSelectedListener as "no reason".
     */
    private void setupRefundReasonSpinner() {
        ArrayAdapter<?> adapter;
        if (getBistroActivity().isTm()) {
            adapter = new ArrayAdapter<>(app, R.layout.spinner_tm_item, android.R.id.text1, RefundReason.getRefundReasons(app, getBistroActivity().isTm()));
        } else
            adapter = new ArrayAdapter<>(app, R.layout.spinner_item_payment_type, RefundReason.getRefundReasons(app, getBistroActivity().isTm()));
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        spinnerRefundNote.setAdapter(adapter);
        spinnerRefundNote.setOnItemSelectedListener(refundNoteSelectedListener);
    }

    private final AdapterView.OnItemSelectedListener refundNoteSelectedListener = new AdapterView.OnItemSelectedListener() {
        private boolean initialized = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The spinner reports its first selection on its own once it is laid out. Skipping
            // that first call keeps a refund note loaded from the order from being cleared, and a
            // null row view is skipped the same way.
            if (!initialized || view == null) {
                initialized = true;
                return;
            }
            // Any later pick above position 0 copies the shown reason text into the editable note;
            // picking position 0 clears it, which also happens when hideRefundBlock resets the
            // spinner.
            if (position > 0) {
                refundNote.setText(((TextView) view.findViewById(getBistroActivity().isTm() ? android.R.id.text1 : R.id.text1)).getText());
            } else {
                refundNote.setText("");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Adds one label/value pair for a client section. Recipient and catering show a multi-line
     * address with phone or tax number, invoice shows name, tax number and address, and every
     * other type uses the shorter client layout with name plus phone or email. Both views carry
     * the client as tag, so they are placed in the payment-method containers when those exist.
     */
    private void addClientViews(OrderClient client, String clientType, OrderClient.OrderClientType type) {
        if (type == OrderClient.OrderClientType.recipient || type == OrderClient.OrderClientType.catering) {
            View labelView = inflater.inflate(getBistroActivity().isTm() ? R.layout.history_delivery_label_tm : R.layout.history_delivery_label, null);
            ((TextView) labelView.findViewById(R.id.client_type)).setText(clientType);
            labelViews.add(labelView);

            View valueView = inflater.inflate(getBistroActivity().isTm() ? R.layout.history_delivery_value_tm : R.layout.history_delivery_value, null);

            labelView.setTag(client);
            valueView.setTag(client);

            // Example: a recipient with name, phone, street, city and postcode gives "name", then
            // the phone label and number, then the street, then "postcode city" on the last line.
            // Email is used only when there is no name, and the tax number only when there is no
            // phone.
            StringBuilder clientInfo = new StringBuilder();
            if (client.hasName()) {
                clientInfo.append(client.getName()).append("\n");
            } else if (client.hasEmail())
                clientInfo.append(client.getEmail()).append("\n");

            if (client.hasPhone()) {
                clientInfo.append(getString(R.string.phone_number)).append(" ").append(client.getPhone()).append("\n");
            } else if (client.hasNip())
                clientInfo.append(getString(R.string.clients_data_nip_hint)).append(" ").append(client.getNip()).append("\n");

            if (client.hasFullStreet())
                clientInfo.append(client.getFullStreet()).append("\n");
            if (client.hasCity() && client.hasPostalCode()) {
                clientInfo.append(client.getPostCode()).append(" ").append(client.getCity());
            } else if (client.hasCity()) {
                clientInfo.append(client.getCity());
            } else if (client.hasPostalCode()) {
                clientInfo.append(client.getPostCode());
            }

            // When none of the fields above produced text, the client's own first available value
            // is used, so the value view is never left empty by these branches.
            if (clientInfo.length() == 0) {
                clientInfo.append(client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(app));
            }

            ((TextView) valueView.findViewById(R.id.client_details)).setText(clientInfo.toString());
            valueViews.add(valueView);
        } else if (type == OrderClient.OrderClientType.invoice) {
            View labelView = inflater.inflate(getBistroActivity().isTm() ? R.layout.history_delivery_label_tm : R.layout.history_delivery_label, null);
            ((TextView) labelView.findViewById(R.id.client_type)).setText(clientType);
            labelViews.add(labelView);

            View valueView = inflater.inflate(getBistroActivity().isTm() ? R.layout.history_delivery_value_tm : R.layout.history_delivery_value, null);

            labelView.setTag(client);
            valueView.setTag(client);

            StringBuilder clientInfo = new StringBuilder();
            if (client.hasName()) {
                clientInfo.append(client.getName()).append("\n");
            } else if (client.hasEmail())
                clientInfo.append(client.getEmail()).append("\n");

            if (client.hasNip())
                clientInfo.append(getString(R.string.clients_data_nip_hint)).append(" ").append(client.getNip()).append("\n");

            if (client.hasFullStreet())
                clientInfo.append(client.getFullStreet()).append("\n");
            if (client.hasCity() && client.hasPostalCode()) {
                clientInfo.append(client.getPostCode()).append(" ").append(client.getCity());
            } else if (client.hasCity()) {
                clientInfo.append(client.getCity());
            } else if (client.hasPostalCode()) {
                clientInfo.append(client.getPostCode());
            }

            if (clientInfo.length() == 0) {
                clientInfo.append(client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(app));
            }

            ((TextView) valueView.findViewById(R.id.client_details)).setText(clientInfo.toString());
            valueViews.add(valueView);
        } else {
            // Plain client, preorder and takeout sections use the shorter client layout without an
            // address.
            View labelView = inflater.inflate(getBistroActivity().isTm() ? R.layout.history_client_label_tm : R.layout.history_client_label, null);
            ((TextView) labelView.findViewById(R.id.client_type)).setText(clientType);
            labelViews.add(labelView);

            View valueView = inflater.inflate(getBistroActivity().isTm() ? R.layout.history_client_value_tm : R.layout.history_client_value, null);

            labelView.setTag(client);
            valueView.setTag(client);

            StringBuilder clientInfo = new StringBuilder();
            if (client.hasName()) {
                clientInfo.append(client.getName()).append("\n");
            } else if (client.hasEmail()) {
                clientInfo.append(client.getEmail()).append("\n");
            }

            // The second line shows the phone when there is one. Otherwise it shows the email, but
            // only when the name already took the first line (so the email is not printed twice),
            // and otherwise the tax number. Example: name and email only gives "name\nemail".
            if (client.hasPhone()) {
                clientInfo.append(getString(R.string.phone_number)).append(" ").append(client.getPhone());
            } else if (client.hasEmail() && client.hasName())
                clientInfo.append(client.getEmail());
            else if (client.hasNip())
                clientInfo.append(getString(R.string.clients_data_nip_hint)).append(" ").append(client.getNip()).append("\n");

            if (clientInfo.length() == 0)
                clientInfo.append(client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(app));

            ((TextView) valueView.findViewById(R.id.client_details)).setText(clientInfo.toString());
            valueViews.add(valueView);
        }
    }

    /**
     * The order is stored in the passable-object store under a fragment-scoped key passed in the
     * bundle. The dialog also gets a reference to this fragment.
     */
    private void showEditPaymentDialog() {
        String orderKey = PBLCommunicationUtils.getPassBetweenFragmentsKey(order.getId());

        Bundle paymentDialogBundle = new Bundle();
        paymentDialogBundle.putString("bundle_order_id", orderKey);
        app.addPassableObject(orderKey, order);
        EditPaymentDialog editPaymentDialog = new EditPaymentDialog();
        editPaymentDialog.setOrderHistoryDetailsFragment(this);
        showDialogFragment(editPaymentDialog, paymentDialogBundle);
    }

    @Override
    public void onGetSafeFullOrder(OrderHistoryDetailsGetSafeFullOrderTask.OrderHistoryDetailsGetSafeFullOrderTaskResult result) {
        // Builds the whole screen from the load result. A null result, a missing activity or a
        // detached fragment is ignored, and the progress overlay then stays up. The steps run in
        // this order: item rows, notes, title, refund button state, spinners, payment and client
        // views, details, then initViews.
        if (result != null) {
            SettingsActivity settingsActivity = getBistroActivity();
            if (settingsActivity != null && isAdded()) {
                order = result.order;
                List<Note> notes = result.notes;
                itemAdapter = result.historyOrderItemAdapter;
                addItemRows(itemAdapter);
                boolean orderNoteUpdated = false, refundNoteUpdated = false;
                // Only order-level notes count, not notes attached to an item. When several match,
                // the last one wins. The refund note also pre-fills the editable reason field.
                if (!notes.isEmpty()) {
                    for (Note note : notes) {
                        if (note.getType().equals(Note.NoteType.order) && note.getOrderItem() == null) {
                            textViewNote.setText(note.getText());
                            orderNoteUpdated = true;
                        }
                        if (note.getType().equals(Note.NoteType.refund) && note.getOrderItem() == null) {
                            textViewRefundNote.setText(note.getText());
                            refundNote.setText(note.getText());
                            refundNoteUpdated = true;
                        }
                    }
                }
                if (!orderNoteUpdated)
                    textViewNote.setVisibility(View.GONE);
                if (!refundNoteUpdated)
                    textViewRefundNote.setVisibility(View.GONE);

                if (order.isPrintDeliveryDescription())
                    rootView.findViewById(R.id.button_delivery).setVisibility(View.VISIBLE);

                String orderTime;
                if (getBistroActivity().isTm()) {
                    orderTime = PBLStringUtils.getDateTimeString(order.getPaidAt());
                    ((TextView) rootView.findViewById(R.id.textview_title)).setText("#" + order.getTransactionId(getActivity()));
                } else {
                    orderTime = app.getResources().getString(R.string.order_history_title) + " " + order.getTransactionId(getActivity()) + " - " + PBLStringUtils.getDateTimeString(order.getPaidAt());
                }
                ((TextView) rootView.findViewById(R.id.order_dialog_title)).setText(orderTime);
                // The refund button is disabled for read-only orders, deposits, fully refunded
                // orders, orders with no active unrefunded items and refunded deposits, checked in
                // that order. Only the remaining orders get a clickable red refund button. Outside
                // the isTm() layout the disabled states also change the button text.
                if (order.isReadOnly()) {
                    buttonRefund.setClickable(false);
                    rootView.findViewById(R.id.order_dialog_edit_payment).setClickable(false);
                    if (getBistroActivity().isTm()) {
                        buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                    } else {
                        buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.lock_white : R.drawable.button_readonly_btn);
                        ((Button) buttonRefund).setText(app.getResources().getString(R.string.order_history_read_only));
                        ((Button) buttonRefund).setTextAppearance(app, R.style.SettingsButtonRefundedReadOnly);
                    }
                } else {
                    if (order.getStatus() == Status.deposit) {
                        buttonRefund.setClickable(false);
                        if (getBistroActivity().isTm()) {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                        } else {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                            ((Button) buttonRefund).setText(app.getResources().getString(R.string.order_history_deposit));
                            ((Button) buttonRefund).setTextAppearance(app, R.style.SettingsButtonRefundedReadOnly);
                        }

                    } else if (order.getStatus() == Status.refunded) {
                        buttonRefund.setClickable(false);
                        if (getBistroActivity().isTm()) {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                        } else {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                            ((Button) buttonRefund).setText(app.getResources().getString(R.string.order_history_refunded));
                            ((Button) buttonRefund).setTextAppearance(app, R.style.SettingsButtonRefundedReadOnly);
                        }
                    } else if (!hasActiveNonRefundedItems(order)) {
                        buttonRefund.setClickable(false);
                        if (getBistroActivity().isTm()) {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                        } else {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                            ((Button) buttonRefund).setText(app.getResources().getString(R.string.order_history_refunded));
                            ((Button) buttonRefund).setTextAppearance(app, R.style.SettingsButtonRefundedReadOnly);
                        }
                    } else if (order.getStatus() == Status.refunded_refundable_deposit) {
                        buttonRefund.setClickable(false);
                        if (getBistroActivity().isTm()) {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                        } else {
                            buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                            ((Button) buttonRefund).setText(app.getResources().getString(R.string.order_history_refunded));
                            ((Button) buttonRefund).setTextAppearance(app, R.style.SettingsButtonRefundedReadOnly);
                        }
                    } else {
                        buttonRefund.setClickable(true);
                        if (getBistroActivity().isTm()) {
                            buttonRefund.setBackgroundResource(R.drawable.button_refund_background_tm);
                        } else {
                            buttonRefund.setBackgroundResource(R.drawable.button_refund_background);
                            ((Button) buttonRefund).setText(app.getResources().getString(R.string.order_history_refund));
                            ((Button) buttonRefund).setTextAppearance(app, R.style.ButtonRed);
                        }
                    }
                }
                // The payment spinner lists PaymentMethod.getPaymentMethods() in order.
                // paymentSelectedListener maps a position back through a fresh call to the same
                // method, so both calls must return the methods in the same order.
                String[] paymentsArray4Spinner;
                List<PaymentMethod> userPayments;
                userPayments = PaymentMethod.getPaymentMethods();
                paymentsArray4Spinner = PaymentMethod.getPaymentMethodsNamesArray(userPayments);
                String[] taxArray4Spinner = app.getResources().getStringArray(R.array.fiscal_types_all);
                ArrayAdapter<String> payment;
                ArrayAdapter<String> fiscal;
                if (getBistroActivity().isTm()) {
                    payment = new ArrayAdapter<>(app, R.layout.spinner_tm_item, android.R.id.text1, paymentsArray4Spinner);
                    fiscal = new ArrayAdapter<>(app, R.layout.spinner_tm_item, android.R.id.text1, taxArray4Spinner);
                } else {
                    payment = new ArrayAdapter<>(app, R.layout.spinner_item_payment_type, paymentsArray4Spinner);
                    fiscal = new ArrayAdapter<>(app, R.layout.spinner_item_payment_type, taxArray4Spinner);
                }
                payment.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
                fiscal.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

                // Both lists are cleared before the payment and client views are rebuilt.
                // refreshView removes the old views from their containers before it reloads and
                // comes back here.
                labelViews.clear();
                valueViews.clear();

                spinnerFiscal.setAdapter(fiscal);
                spinnerRefundPayment.setAdapter(payment);
                spinnerRefundPayment.setOnItemSelectedListener(paymentSelectedListener);

                // One label/value pair per active payment. The label carries the Payment as its
                // tag, which populateSummary uses to fill in the amounts. paymentMethod ends as
                // the method of the last active payment, and stays cash when there is none.
                List<Payment> activePayments = order.getActivePayments();
                for (final Payment activePayment : activePayments) {
                    paymentMethod = activePayment.getMethod();

                    View labelView = inflater.inflate(getBistroActivity().isTm() ? R.layout.spinner_payment_tm : R.layout.spinner_payment, null);
                    TextView paymentType = labelView.findViewById(R.id.payment_type);
                    paymentType.setText(activePayment.getMethodName());
                    labelView.setTag(activePayment);
                    labelView.setTag(R.id.payment_type, -1);
                    labelViews.add(labelView);

                    View valueView = inflater.inflate(getBistroActivity().isTm() ? R.layout.spinner_value_payment_tm : R.layout.spinner_value_payment, null);
                    valueView.setTag(activePayment);
                    valueViews.add(valueView);
                }

                // Client sections are added in a fixed order: client, invoice, delivery, catering,
                // preorder, takeout. An invoice also relabels the fiscal print button.
                if (order.getOrderClient() != null) {
                    addClientViews(order.getOrderClient(), getString(R.string.client_client), OrderClient.OrderClientType.client);
                }

                if (order.getOrderInvoice() != null) {
                    addClientViews(order.getOrderInvoice(), getString(R.string.client_invoice), OrderClient.OrderClientType.invoice);
                    ((Button)rootView.findViewById(R.id.button_print_fiscal)).setText(R.string.printer_mode_invoice);
                }

                if (order.getOrderRecipient() != null) {
                    addClientViews(order.getOrderRecipient(), getString(R.string.client_delivery), OrderClient.OrderClientType.recipient);
                }

                if (order.getOrderCatering() != null) {
                    addClientViews(order.getOrderCatering(), getString(R.string.client_catering), OrderClient.OrderClientType.catering);
                }

                if (order.getOrderPreorder() != null) {
                    addClientViews(order.getOrderPreorder(), getString(R.string.client_preorder), OrderClient.OrderClientType.preorder);
                }

                if (order.getOrderTakeout() != null) {
                    addClientViews(order.getOrderTakeout(), getString(R.string.client_takeout), OrderClient.OrderClientType.takeout);
                }

                // Preselects the refund method that matches paymentMethod. The spinner reports the
                // selection through paymentSelectedListener, which sets paymentMethod from the
                // spinner position.
                spinnerRefundPayment.setSelection(userPayments.indexOf(paymentMethod));
                // The spinner position is the ReceiptStatus ordinal, so the entries of
                // R.array.fiscal_types_all must follow the enum's declaration order. An order with
                // no receipt status selects the array's last entry.
                if (order.getReceiptStatus() != null) {
                    for (int i = 0; i < ReceiptStatus.values().length; i++) {
                        if (ReceiptStatus.values()[i].equals(order.getReceiptStatus())) {
                            spinnerFiscal.setSelection(i);
                            break;
                        }
                    }
                } else {
                    spinnerFiscal.setSelection(taxArray4Spinner.length - 1);
                }
                // The fiscal listener is attached only after the initial selection has been set.
                this.fiscalListener = new OnItemFiscalSelectedListener(this);
                spinnerFiscal.setOnItemSelectedListener(fiscalListener);
                bindOrderDetails();
                // A view with a tag goes to the payment-method containers when the layout has
                // them. This covers payments and clients alike; untagged views, and every view in
                // a layout without those containers, go to the second and third columns.
                for (View view : labelViews) {
                    if (view.getTag() != null && layoytForPaymentMethods != null) {
                        layoytForPaymentMethods.addView(view);
                    } else {
                        layoutSecond.addView(view);
                    }
                }

                for (View view : valueViews) {
                    if (view.getTag() != null && layoytForPaymentMethodsPrices != null) {
                        layoytForPaymentMethodsPrices.addView(view);
                    } else {
                        layoutThird.addView(view);
                    }
                }
                if (rootView != null)
                    hideProgressLayout(rootView.findViewById(R.id.order_history_container));
                initViews();
            }
        }
    }

    @Override
    public Order getCurrentOrder() {
        return order;
    }

    /**
     * Prefers the cashier read in onCreate and falls back to the base class only when none was
     * logged in then.
     */
    @Override
    public User getCurrentCashier() {
        if (cashier != null)
            return cashier;
        else
            return super.getCurrentCashier();
    }

    /**
     * The fiscal print button is shown only when the receipt status is not printed and at least
     * one active payment is fiscal; bindOrderDetails hides it first, so this method alone decides
     * when it shows. Deposit orders relabel the button and hide the receipt-copy button.
     */
    public void refreshPrintButtonState() {
        if (order.getReceiptStatus() == ReceiptStatus.printed)
            rootView.findViewById(R.id.button_print_fiscal).setVisibility(View.GONE);
        else {
            // Przycisk pokazywany tylko, gdy istnieje aktywna płatność fiskalna
            for (Payment payment : order.getActivePayments()) {
                if (payment.isFiscal()) {
                    rootView.findViewById(R.id.button_print_fiscal).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        if (order.getStatus() == Status.paid_refundable_deposit || order.getStatus() == Status.refunded_refundable_deposit) {
            ((TextView) rootView.findViewById(R.id.button_print_fiscal)).setText(R.string.refundable_deposit);
            rootView.findViewById(R.id.button_receipt_copy).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the status, cashier, target, guests and time fields. Icons are drawn at 18 dp,
     * computed as 18 * densityDpi / 160 with the multiplication first: at 240 dpi that is 4320 /
     * 160 = 27 px.
     */
    private void bindOrderDetails() {
        Drawable statusDrawable = getResources().getDrawable(PBLUtils.getProgressStatusIcon(order.getProgressStatus()));
        int sizeInPixels = 18 * (getResources().getDisplayMetrics().densityDpi) / 160;
        statusDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, app.getCurrentLocation())) {
            if (!getBistroActivity().isTm())
                textViewOrderStatus.setCompoundDrawables(statusDrawable, null, null, null);
            textViewOrderStatus.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));
        } else {
            textViewOrderStatus.setVisibility(View.GONE);
        }

        // Refreshes the order's cashier bean before its name and image are read.
        User currentCashier = order.getCashier();
        currentCashier.refresh();
        ((TextView) rootView.findViewById(R.id.order_dialog_cashier)).setText(currentCashier.getFullNameOrEmail());

        if (getBistroActivity().isTm()) {
            PBLDisplayUtils.displayImage(currentCashier.getImageMediumPath(), rootView.findViewById(R.id.user_cashier_image), ImageType.USER, app);
        } else if (order.getReceiptStatus() != null) {
            Drawable taxDrawable = getResources().getDrawable(order.getReceiptStatus().getImage());
            taxDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
            textViewFiscal.setCompoundDrawables(taxDrawable, null, null, null);
        }

        if (!getBistroActivity().isTm()) {
            Drawable targetDrawable = getResources().getDrawable(order.getTarget().getTargetIconHistory());
            targetDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
            ((TextView) rootView.findViewById(R.id.order_dialog_table)).setCompoundDrawables(targetDrawable, null, null, null);
        }

        // Delivery, takeout, catering and preorder orders show only the target text. Every other
        // target also shows its room, as "target - room".
        if (order.getTarget() == Target.delivery
                || order.getTarget() == Target.takeout
                || order.getTarget() == Target.catering
                || order.getTarget() == Target.preorder) {
            ((TextView) rootView.findViewById(R.id.order_dialog_table)).setText(String.format("%s", PBLStringUtils.getOrderTargetString(getActivity(), order.getTarget(), order.getTableNo())));
        } else {
            ((TextView) rootView.findViewById(R.id.order_dialog_table)).setText(String.format("%s - %s", PBLStringUtils.getOrderTargetString(getActivity(), order.getTarget(), order.getTableNo()), PBLStringUtils.getOrderRoom(order, getActivity())));
        }

        if (getBistroActivity().isTm()) {
            ((ImageView) rootView.findViewById(R.id.target_image)).setImageResource(order.getTarget().getTargetIconDisabled());
            ((ImageView) rootView.findViewById(R.id.status_image)).setImageResource(PBOpenOrdersUtils.getProgressStatusIconForTM(order.getProgressStatus()));
        }

        textViewOrderPeople.setText(formatGuestsNumber(order));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, app.getCurrentLocation())) {
            // Kitchen time comes from the stored duration. When that is 0 but a start and a last
            // stop exist, it is computed from the two timestamps: a stop 1,530,000 ms after the
            // start gives 1530 seconds.
            long seconds = order.getDurationKitchen();
            if (order.getKitchenStartedAt() != null && seconds == 0 && order.getKitchenLastStoppedAt() != null)
                seconds = (order.getKitchenLastStoppedAt().getTime() - order.getKitchenStartedAt().getTime()) / 1000;
            // Portrait has a separate view for the predicted maximum; landscape puts it in
            // brackets after the elapsed time, as "elapsed (max. predicted)".
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                textViewOrderTime.setText(TimeTicker.formatElapsedTime(seconds, app));
                textViewMaxTime.setText(TimeTicker.formatElapsedTime(order.getPredictedDuration(), app));
            } else {
                textViewOrderTime.setText(TimeTicker.formatElapsedTime(seconds, app) + " (max. " + TimeTicker.formatElapsedTime(order.getPredictedDuration(), app) + ")");
            }
        } else {
            textViewOrderTime.setVisibility(View.GONE);
            textViewMaxTime.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.button_print_fiscal).setVisibility(View.GONE);
        textViewOrderOpenTime.setText(TimeTicker.formatElapsedTime(order.getDuration(), app));

        refreshPrintButtonState();
    }

    /**
     * Prints the trial from a copy of the order reloaded by id. Both the copy and the shown order
     * are then marked as trial printed, so the next tap on the trial button sees
     * isTrialAlreadyPrinted and applies the pattern rule. A snapshot failure is only logged.
     */
    private void printTrialReceipt(User cashier) {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
        hidePrintBlock();
        Order copyOrder = new Order(order.getId());
        copyOrder.refresh();

        PBLPrinterUtils.sendPrintOrderTrialIntents(app, copyOrder, cashier);

        if (PBLPrinterUtils.printShortNoAfterPay(order))
            PBLPrinterUtils.sendPrintOrderShortNo(app, order);

        copyOrder.setTrialAlreadyPrinted(cashier, app);
        order.setTrialAlreadyPrinted(cashier, app);
        if (rootView != null)
            hideProgressLayout(rootView.findViewById(R.id.order_history_container));
        try {
            PBLSnapshotUtils.createSnapshot(copyOrder, SnapshotType.trial.name(), null, app, cashier);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Sends one copy intent per recorded receipt print, each with its original creation time; an
     * order without recorded prints sends nothing.
     */
    private void printReceiptCopies(User cashier) {
        for (OrderPrintEvent orderPrintEvent : order.getPrintedReceipts())
            PBLPrinterUtils.sendReceiptCopyIntent(app, order, orderPrintEvent.getCreatedAt());
        hidePrintBlock();
    }

    private void printInvoiceOrReceipt(User cashier) {
        try {
            showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
            // Prints from an order reloaded by id with its invoice attached. The deposit statuses
            // print the deposit document; other orders print the invoice or receipt followed by
            // the additional prints, which use the shown order. The receipt status is set to
            // printed_non_fiscal only after the snapshot succeeds.
            Order freshOrder = new Order(order.getId());
            freshOrder.refresh();
            Invoice invoice;
            invoice = PBLDbUtils.getInvoiceForOrder(freshOrder);
            freshOrder.setInvoice(invoice);

            if (freshOrder.getStatus() == Status.paid_refundable_deposit || freshOrder.getStatus() == Status.refunded_refundable_deposit) {
                PBLPrinterUtils.sendPrintRefundableDeposit(app, freshOrder);
            } else {
                PBLPrinterUtils.printInvoiceOrReceipt(app, freshOrder, false);

                if (PBLPrinterUtils.printShortNoAfterPay(order))
                    PBLPrinterUtils.sendPrintOrderShortNo(app, order);
                PBLPrinterUtils.sendPrintKekemeke(app, order);
                PBLPrinterUtils.sendPrintDirectBistro(app, order);
                PBLPrinterUtils.sendPrintQrPromo(app, order);
            }
            // The missing-fiscal-printer toast and the hiding of the progress overlay happen only
            // while the container view still exists. An exception anywhere in the print is logged,
            // and the overlay is hidden the same way.
            if (rootView != null && rootView.findViewById(R.id.order_history_container) != null) {
                if (!PBLPrinterUtils.isFiscalPrinterPresent(app)) {
                    app.showToast(R.string.error_fiscal_printer, 2, true);
                }
                hideProgressLayout(rootView.findViewById(R.id.order_history_container));
            }
            PBLSnapshotUtils.createSnapshot(freshOrder, SnapshotType.print.name(), null, app, cashier);
            freshOrder.setReceiptStatus(ReceiptStatus.printed_non_fiscal, null, cashier, app, OrderPrintType.history_print);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error printing invoice or receipt from history", e);
            if (rootView != null && rootView.findViewById(R.id.order_history_container) != null) {
                hideProgressLayout(rootView.findViewById(R.id.order_history_container));
            }
        }

        hidePrintBlock();
    }

    private void startReprintKitchenPattern() {
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_print_kitchen_recipe), null, "reprint_kitchen", "Order", order.getTransactionId());
        if (order != null) {
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, data -> onReprintKitchenResult(data));
        }
    }

    private void onReprintKitchenResult(Intent intent) {
        User cashier = (User) intent.getSerializableExtra("user");

        printKitchenTicket(cashier);
    }

    /**
     * Needs a user. The kitchen snapshot is taken on the calling thread, and the reprint itself
     * then runs on a new thread.
     */
    private void printKitchenTicket(User cashier) {
        if (cashier != null) {
            hidePrintBlock();
            try {
                PBLSnapshotUtils.createSnapshot(order, SnapshotType.kitchen.name(), null, app, cashier);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reprintKitchenItems();
                }
            }).start();
        } else
            showToast(R.string.bistro_toast_no_cashier, 2);
    }

    /**
     * Runs on a worker thread and reaches the views only through handler posts. Every item
     * returned by getOrderItems(true) is marked for reprint and enqueued, then the activity's
     * kitchen runnable runs on this same thread before the overlay is hidden.
     */
    private void reprintKitchenItems() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showKitchenReprintProgress();
            }
        });
        for (OrderItem orderItem : order.getOrderItems(true)) {
            orderItem.setKitchenStatus(KitchenStatus.reprint, app, PBLDateUtils.getDate());
            orderItem.setProgressStatus(ProgressStatus.enqueued);
        }

        getBistroActivity().getNotifyKitchenRunnable(order, true).run();
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideKitchenReprintProgress();
            }
        });
    }

    private void showKitchenReprintProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    private void hideKitchenReprintProgress() {

        if (rootView != null)
            hideProgressLayout(rootView.findViewById(R.id.order_history_container));
    }

    /**
     * A stored default cash report type other than 0 starts the cashier report; 0 starts the
     * tablet report. Both use the refund time.
     */
    private void showCashReport(User cashier, Date date) {
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0)
            CashReportStartAsync.startCashierReport(app, getBistroActivity(), cashier, date.getTime());
        else
            CashReportStartAsync.startTabletReport(date.getTime(), cashier, app);
    }

    public void setOrderChanged(boolean orderChanged) {
        this.orderChanged = orderChanged;
    }

    /**
     * Card refunds depend on how many payment terminals this device has: exactly one goes straight
     * to onPaymentTerminalSelected, several open the chooser, and none writes the refund without a
     * terminal. Every other method writes the refund at once. The direct paths run refund() on a
     * new thread after posting the progress overlay.
     */
    private void startRefund(final User cashier, final User refundCashier) {
        this.refundCashier = refundCashier;
        if (paymentMethod.isCreditCard()) {
            PaymentMethod cardPaymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
            if (PBLDeviceUtils.isPaymentTerminal(app.getTerminalShortId()) == PaymentTerminalCount.one) {
                onPaymentTerminalSelected(PBLDeviceUtils.getPaymentTerminal(app.getTerminalShortId()), getRefundAmount(), cardPaymentMethod);
                return;
            }
            if (PBLDeviceUtils.isPaymentTerminal(app.getTerminalShortId()) == PaymentTerminalCount.few) {
                showDialogFragment(ChoosePaymentTerminalDialogFragment.newInstance(this, getRefundAmount(), cardPaymentMethod), null);
                return;
            }
            handler.post(() -> showRefundProgress());
            new Thread(() -> startRefundWithUsers(cashier, refundCashier)).start();
            return;
        }
        handler.post(() -> showCashRefundProgress());
        new Thread(() -> startCashRefund(cashier, refundCashier)).start();
    }

    /**
     * Refund without terminal data, used by the cash path and by the terminal callbacks that do
     * not pass PaymentTerminalInfo on.
     */
    public void refund(final Order order, final User cashier, final User refundCashier, final GalmelorApplication app) {
        refund(order, cashier, refundCashier, app, null);
    }

    /**
     * Performs the database side of a refund. It creates a refund order that mirrors the refunded
     * items, marks the originals as refunded, records a payment for the refund, persists both
     * orders, then prints and syncs. It runs on a worker thread, and every UI update is posted
     * through handler. The whole body runs inside one DB transaction that is always ended in
     * finally. An exception is logged, and the progress is hidden with an error toast.
     */
    public void refund(final Order order, final User loggedInCashier, final User refundCashier, final GalmelorApplication app, final PaymentTerminalInfo terminalInfo) {
        // With no logged-in cashier, the refunding user acts as the cashier for the new order, its
        // payment, notes and prints.
        try {
            User cashier = loggedInCashier;
            if (cashier == null)
                cashier = refundCashier;
            PBLDbUtils.beginTransaction();
            // Stock goes back into the depletion flow only when the checkbox is ticked and the
            // order is not a paid refundable deposit. This flag sets stock_effect on every
            // refunded original.
            boolean stockDepletion = refundStockDepletion.isChecked() && order.getStatus() != Status.paid_refundable_deposit;
            Date now = PBLDateUtils.getDate();
            // An empty selection means the whole order, and the refund order's status follows the
            // original: refundable deposits become refunded_refundable_deposit, everything else
            // becomes refunded.
            boolean allItems = itemAdapter.getSelected().size() <= 0;
            final Order refundOrder = Order.startNewOrder(app, order.getStatus() == Status.paid_refundable_deposit ? Status.refunded_refundable_deposit : Status.refunded, now, cashier, order);
            // Przekopiuj produkty zaznaczone jako zwracane
            // Dozwolone są tylko produkty bez flagi refunded_to_order_item_id

            HashSet<OrderItem> orderItemsToRefundIds = new HashSet<>();
            // Collects the items refunded by earlier refunds. It is built before the loop below,
            // so items refunded in this run are not in it. The set is passed on to the refund
            // print intents.
            for (OrderItem item : order.getOrderItems()) {
                if (item.getRefundedToOrderItem() != null)
                    orderItemsToRefundIds.add(item);
            }

            // A full refund walks the raw item list, a partial one only the ticked items. Items
            // already linked to a refund item are skipped, so refunding twice never duplicates
            // them. Items that are neither entries nor mixed pizzas are not copied.
            for (OrderItem orderItem : allItems ? order.getOrderItemsRaw(true) : itemAdapter.getSelected().keySet()) {
                if (orderItem.getRefundedToOrderItem() != null)
                    continue;
                // An entry becomes a flat refund item without set type or parent. The original row
                // gets the refund columns in the database and the same links in memory, so
                // hasActiveNonRefundedItems sees it as refunded later in this method.
                if (orderItem.isEntry()) {
                    OrderItem refundedOrderItem = orderItem.getRefundedOrderItem(app, refundOrder, cashier, OrderItem.StockEffect.changed);
                    refundedOrderItem.setItemSetType(null);
                    refundedOrderItem.setOrderItemParent(null);
                    refundedOrderItem.setRefundedByUser(refundCashier);
                    refundedOrderItem.setRefundedAt(now);
                    refundOrder.addOrderItem(refundedOrderItem);
                    orderItem.adjustPushType(PushType.full);
                    // The original is pushed in full and marked unsynced, linked to its refund
                    // item and user, and tagged with the stock effect chosen above.
                    WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder()
                            .put("refunded_by_user_id", refundCashier)
                            .put("push_type", orderItem.getPushType())
                            .put("refunded_to_order_item_id", refundedOrderItem)
                            .put("refunded_at", now)
                            .put("stock_effect", stockDepletion ? OrderItem.StockEffect.to_change : OrderItem.StockEffect.changed)
                            .put("updated_at", now)
                            .put("is_synced", false);
                    orderItem.update(updateBuilder);
                    // For a set, the same column values are written to every active child row
                    // whose parent is this item, in one update.
                    if (orderItem.isSet())
                        OrderItemTableWelroRia.update(updateBuilder, "active=1 AND " +
                                "order_item_parent_id='" + orderItem.getId() + "'");
                    orderItem.setRefundedToOrderItem(refundedOrderItem);
                    orderItem.setRefundedAt(now);
                    continue;
                }

                // A mixed pizza keeps its structure. Its refund copy is emptied of set members and
                // rebuilt from the original's active members, and each member gets its own refund
                // item and database update.
                if (orderItem.isMixedPizza()) {
                    OrderItem refundedOrderItem = orderItem.getRefundedOrderItem(app, refundOrder, cashier, OrderItem.StockEffect.changed);
                    refundedOrderItem.setRefundedByUser(refundCashier);
                    refundedOrderItem.setRefundedAt(now);
                    refundOrder.addOrderItem(refundedOrderItem);
                    orderItem.adjustPushType(PushType.full);
                    orderItem.update(new WelroRiaUpdateBuilder()
                            .put("refunded_by_user_id", refundCashier)
                            .put("push_type", orderItem.getPushType())
                            .put("refunded_to_order_item_id", refundedOrderItem)
                            .put("refunded_at", now)
                            .put("stock_effect", stockDepletion ? OrderItem.StockEffect.to_change : OrderItem.StockEffect.changed)
                            .put("updated_at", now)
                            .put("is_synced", false));
                    orderItem.setRefundedToOrderItem(refundedOrderItem);
                    refundedOrderItem.getSetMembers().clear();
                    for (OrderItem setMember : orderItem.getActiveSetMembers()) {
                        OrderItem refundedSetMember = setMember.getRefundedOrderItem(app, refundOrder, cashier, OrderItem.StockEffect.changed);
                        refundedSetMember.setOrderItemParent(refundedOrderItem);
                        refundedSetMember.setRefundedByUser(refundCashier);
                        refundedSetMember.setRefundedAt(now);
                        refundedOrderItem.addSetMember(refundedSetMember);
                        setMember.adjustPushType(PushType.full);
                        WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder()
                                .put("refunded_by_user_id", refundCashier)
                                .put("push_type", setMember.getPushType())
                                .put("refunded_to_order_item_id", refundedSetMember)
                                .put("stock_effect", stockDepletion ? OrderItem.StockEffect.to_change : OrderItem.StockEffect.changed)
                                .put("updated_at", now)
                                .put("refunded_at", now)
                                .put("is_synced", false);
                        setMember.update(builder);
                        setMember.setRefundedToOrderItem(refundedSetMember);
                        setMember.setRefundedAt(now);
                    }
                }
            }

            // Only a full refund touches the invoice. When reasons are enabled, the note text
            // becomes its delete comment, and the invoice is saved with the refund time.
            if (allItems) {
                Invoice invoice = PBLDbUtils.getInvoiceForOrder(order);
                if (invoice != null) {
                    if (askRefundReason) {
                        invoice.setDeleteComment(refundNote.getText().toString());
                    }
                    invoice.persistWithTime(now);
                }
            }
            // The same reason text becomes a persisted refund note on both the refund order and
            // the original.
            if (askRefundReason) {
                refundOrder.setRefundNote(createRefundNote(refundOrder, null, cashier, refundNote.getText().toString()));
                order.setRefundNote(createRefundNote(order, null, cashier, refundNote.getText().toString()));
            }
            refundOrder.refund();
            // The refund payment uses paymentMethod, the spinner's choice. Terminal data is
            // attached only when a terminal path supplied it.
            Payment payment = refundOrder.createPaymentForRefund(app, now, paymentMethod, cashier);
            if (terminalInfo != null) {
                payment.setPaymaxInfo(terminalInfo);
            }
            refundOrder.setPaidAt(now);
            refundOrder.propagatePaidAt(now);
            // Computed after the loop, so it reflects this run's refunds. When nothing is left,
            // the original is marked as taken and pushed with its progress status.
            boolean hasActiveItems = hasActiveNonRefundedItems(order);
            if (!hasActiveItems) {
                order.setPushType(PushType.full_with_progress_status);
                order.setProgressStatus(ProgressStatus.taken);
            }
            // A missing delivery time is set to the refund time. Both orders are then saved: the
            // original with the updated time and marked unsynced, and the refund order through
            // persistOrder.
            if (order.getDriverDeliveredAt() == null)
                order.setDriverDeliveredAt(now);
            order.setUpdatedAt(now);
            order.setSynced(false);
            OrderTableWelroRia.persist(order);
            PBLDbUtils.persistOrder(refundOrder, now);
            // The receipt status is set using the resolved cashier, which falls back to the
            // refunding user.
            refundOrder.setReceiptStatus(ReceiptStatus.printed_non_fiscal, null, cashier, app, OrderPrintType.receipt);
            // The view update is posted before printing starts, so the screen reflects the refund
            // while the prints are sent from this worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRefundCompleted(allItems, hasActiveItems, order, app);
                }
            });
            order.getCashier().refresh();
            // A refunded deposit prints the deposit document for the refund order; any other
            // refund prints the refund slips for the original, passing the earlier refunded items.
            if (refundOrder.getStatus() == Status.refunded_refundable_deposit)
                PBLPrinterUtils.sendPrintRefundableDeposit(app, refundOrder);
            else
                PBLPrinterUtils.sendPrintOrderRefundIntents(app, order, cashier, orderItemsToRefundIds);
            // When the method opens the drawer, every selected printer that supports both the
            // fiscal and the drawer mode gets an open-drawer intent.
            if (paymentMethod.isOpenDrawer()) {
                for (Printer printer : app.getPrinters())
                    if (printer.isSelected() && printer.supportsMode(Mode.FISCAL) && printer.supportsMode(Mode.DRAWER))
                        PBLPrinterUtils.sendOpenDrawerIntent(app, printer);
            }

            // Marks the order list for refresh, starts the cash report and asks for an immediate
            // sync. A snapshot failure afterwards is only logged.
            orderChanged = true;
            showCashReport(cashier, now);
            app.sendBroadcast(new Intent("sync_on_demand"));

            try {
                PBLSnapshotUtils.createSnapshot(refundOrder, SnapshotType.payment.name(), null, app, cashier);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
            handler.post(() -> {
                if (isAdded() && rootView != null) {
                    hideProgressLayout(rootView.findViewById(R.id.order_history_container));
                    showToast(R.string.error_unknown_message, 2);
                }
            });
        } finally {
            PBLDbUtils.endTransaction();
        }
    }

    /**
     * Runs on the main thread and does nothing when the fragment is detached. A full refund
     * rebuilds all rows; a partial one switches just the ticked rows to their refunded state. The
     * selection is always cleared.
     */
    private void onRefundCompleted(boolean all, boolean hasActiveItems, Order order, GalmelorApplication app) {
        if (isAdded()) {
            if (all) {
                tableLayout.removeAllViews();
                addItemRows(itemAdapter);
            } else {
                Map<OrderItem, View> selected = itemAdapter.getSelected();
                for (Map.Entry<OrderItem, View> orderItemViewEntry : selected.entrySet()) {
                    OrderItem orderItem = orderItemViewEntry.getKey();
                    View view = orderItemViewEntry.getValue();
                    itemAdapter.changeState(view, orderItem, true);
                }
            }
            itemAdapter.clearSelection();
            hideRefundBlock();
            if (rootView != null) {
                rootView.invalidate();
                hideProgressLayout(rootView.findViewById(R.id.order_history_container));
                // When nothing is left to refund, the status icon is updated, the refund button is
                // disabled the same way as in onGetSafeFullOrder, and the refund copy button
                // appears.
                if (!hasActiveItems) {
                    Drawable statusDrawable = getResources().getDrawable(PBLUtils.getProgressStatusIcon(order.getProgressStatus()));
                    int size = 18 * (getResources().getDisplayMetrics().densityDpi) / 160;
                    statusDrawable.setBounds(0, 0, size, size);
                    if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, app.getCurrentLocation())) {
                        textViewOrderStatus.setCompoundDrawables(statusDrawable, null, null, null);
                        textViewOrderStatus.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));
                    }

                    buttonRefund.setClickable(false);
                    if (getBistroActivity().isTm()) {
                        buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                    } else {
                        buttonRefund.setBackgroundResource(getBistroActivity().isTm() ? R.drawable.refund_white : R.drawable.button_refunded_btn);
                        ((Button) buttonRefund).setText(app.getString(R.string.order_history_refunded));
                        ((Button) buttonRefund).setTextAppearance(app, R.style.SettingsButtonRefundedReadOnly);
                    }
                    buttonRefundCopy.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Throws when order is null. A null item gives an order-level note, otherwise a note tied to
     * that item. The note is persisted before it is returned.
     */
    public Note createRefundNote(final Order order, final OrderItem orderItem, final User cashier, final String noteString) {
        if (order == null) {
            throw new NullPointerException("Both, Order and OrderItem must be provided");
        }
        Note note;
        if (orderItem != null) {
            note = Note.newRefundNoteInstance(cashier, orderItem, order, noteString);
        } else {
            note = Note.newRefundNoteInstance(cashier, order, noteString);
        }
        note.persist();
        return note;
    }

    /**
     * A void is offered only for an order with exactly one payment that has a transaction code and
     * an amount equal to the order's gross total. Example: one card payment on a 25.50 total with
     * refund amount 25.50 returns that payment; a partial refund of 10.00 returns null, and the
     * callers then send a refund instead of a void.
     */
    public Payment findPaymentToRefund(BigDecimal amount) {
        // Unieważnienie jest możliwe tylko dla jednej płatności na pełną kwotę z kodem transakcji
        if (order.getPaymentsList().size() == 1 && amount.doubleValue() == order.getGrossPriceTotal()
                && !TextUtils.isEmpty(order.getPaymentsList().get(0).getTransactionCode())) {
            return order.getPaymentsList().get(0);
        }
        return null;
    }

    /**
     * Resetting the reason spinner to position 0 also clears the typed reason through
     * refundNoteSelectedListener when the selection actually changes.
     */
    public void hideRefundBlock() {
        arrow.setVisibility(View.GONE);
        layoutRefund.setVisibility(View.GONE);
        spinnerRefundNote.setSelection(0);
    }

    public void hidePrintBlock() {
        arrow.setVisibility(View.GONE);
        layoutPrint.setVisibility(View.GONE);
    }

    /**
     * Forwards the terminal's processing flag to the status dialog only while that dialog is
     * shown.
     */
    private void updateTerminalProcessing(final boolean processing) {
        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).processingPayment(processing);
        }
    }

    /**
     * Shows the printing overlay once the terminal has accepted the refund, and only while the
     * fragment is attached.
     */
    private void showTerminalRefundDone() {
        if (isAdded()) {
            showProgressLayout(app.getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
            if (!getBistroActivity().isTm()) {
                View label = progressLayout.findViewById(R.id.progress_label);
                ((TextView) label).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Completes a generic or wallet terminal refund in the database, carrying the terminal data
     * onto the refund payment.
     */
    private void runTerminalRefund(final PaymentTerminalInfo terminalInfo) {
        refund(order, cashier, refundCashier, app, terminalInfo);
    }

    public Spinner getSpinnerFiscal() {
        return spinnerFiscal;
    }

    public TextView getTextViewFiscal() {
        return textViewFiscal;
    }

    /**
     * This variant without an amount is left empty; refunds use the overload that carries the
     * amount.
     */
    @Override
    public void onPaymentTerminalSelected(final Device device, final PaymentMethod method) {

    }

    @Override
    public void onPaymentTerminalSelected(final Device device, final BigDecimal amount, final PaymentMethod method) {
        // Picks the terminal protocol. Some devices can void the original payment, others refund
        // by amount, and the generic task handles the rest. Example of a void: a 40.00 payment
        // with a 5.00 tip is voided for 45.00, because the tip is added to the refund amount.
        if (device.isPaxPeP()) {
            Payment paymentToRefund = findPaymentToRefund(amount);
            if (null != paymentToRefund) {
                PaxPePConnectionUtils.handleVoid(app, order, paymentToRefund.getTransactionCode(),
                        amount.add(BigDecimal.valueOf(paymentToRefund.getTipAmount())), this);
            } else {
                PaxPePConnectionUtils.handleRefund(app, order, order.getTransactionId(), amount, this);
            }
        } else if (device.isPepSoftPos()) {
            Payment paymentToRefund = findPaymentToRefund(amount);
            if (null != paymentToRefund) {
                PepSoftPosConnectionUtils.startCancellationTransaction(app, order, amount.add(BigDecimal.valueOf(paymentToRefund.getTipAmount())), paymentToRefund.getTransactionCode(), OrderHistoryDetailsFragment.this);
            } else {
                PepSoftPosConnectionUtils.startRefundTransaction(app, order, amount, OrderHistoryDetailsFragment.this);
            }
        } else if (device.isEserviceSoftPos()) {
            // This device type supports only voids, so a partial refund, or a payment without a
            // transaction code, only shows a toast.
            Payment paymentToRefund = findPaymentToRefund(amount);
            if (null != paymentToRefund) {
                EServiceSoftPosConnectionUtils.startVoidTransaction(app,
                        paymentToRefund.getTransactionCode(),
                        order,
                        amount.add(BigDecimal.valueOf(paymentToRefund.getTipAmount())),
                        OrderHistoryDetailsFragment.this);
            } else {
                showToast(R.string.terminal_not_supported, 2);
            }
        } else if (device.isVivaWallet()) {
            // The wallet path handles only full refunds: with ticked items it returns without any
            // action. It sends a cancel for the single matching payment, and the outcome comes
            // back as a VivaWalletResponseEvent handled in handleViva.
            if (itemAdapter.getSelected().size() > 0) {
                return;
            }
            Payment paymentToRefund = findPaymentToRefund(amount);
            if (null != paymentToRefund) {
                Uri uri = VivaWalletConnectionUtils.getCancelUri(paymentToRefund);
                VivaWalletConnectionUtils.startTransaction(app, uri);
            }
        } else if (device.isPridalia()) {
            // Logs the client in first. The refund request is sent after provisioning is reported
            // through the EventBus events below.
            processPridaliaPayment(true);
        } else {
            // The generic path locks the orientation, starts the refund task with this fragment as
            // callback, and shows the status dialog with the amount and the refund flag. The SumUp
            // device type is rejected here and the refund block is closed.
            if (!device.isSumUp()) {
                PBDisplayUtils.lockOrientation(getBistroActivity());
                terminalRefundTask = new PaymentTerminalRefundTask(app, amount.doubleValue(), cashier, order, method);
                terminalRefundTask.start(device, this);
                terminalDialog = PaymentTerminalStatusDialogFragment.getInstance(OrderHistoryDetailsFragment.this, terminalRefundTask, cashier, method);
                Bundle bundle = new Bundle();
                bundle.putDouble("dialog_amount_card", amount.doubleValue());
                bundle.putBoolean("dialog_refund", true);
                showDialogFragment(terminalDialog, bundle);
            } else {
                showToast(R.string.terminal_not_supported, 2);
                hideRefundBlock();
            }
        }
    }

    /**
     * Releases the task and the dialog and unlocks the orientation. Nothing is written to the
     * database.
     */
    @Override
    public void onTerminalNotSupported() {
        if (terminalRefundTask != null)
            terminalRefundTask.unsubscribe(true);

        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
        }

        this.app.showToast(R.string.terminal_not_supported, 2);
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    @Override
    public void onTerminalProcessingPayment(boolean processing) {
        // The terminal may report from another thread, so the dialog update is posted to the main
        // thread.
        handler.post(() -> updateTerminalProcessing(processing));
    }

    /**
     * The task is released, the dialog closed and the overlay posted. Void or refund slips are
     * then printed, both an original and a copy, and the database refund runs on a new thread with
     * the terminal data, whose amount has been set to the refunded amount.
     */
    @Override
    public void onTerminalRefundSuccess(final double amount, final PaymentTerminalInfo paymentTerminalInfo, final boolean isVoid) {
        if (terminalRefundTask != null)
            terminalRefundTask.unsubscribe(false);
        if (paymentTerminalInfo != null) {
            paymentTerminalInfo.setAmount(amount);
        }
        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
        }
        handler.post(() -> showTerminalRefundDone());
        if (isVoid) {
            PBLPrinterUtils.sendCardVoid(app, getCurrentOrder(), paymentTerminalInfo);
            PBLPrinterUtils.sendCardVoidCopy(app, getCurrentOrder(), paymentTerminalInfo);
        } else {
            PBLPrinterUtils.sendCardRefund(app, getCurrentOrder(), paymentTerminalInfo);
            PBLPrinterUtils.sendCardRefundCopy(app, getCurrentOrder(), paymentTerminalInfo);
        }

        new Thread(() -> runTerminalRefund(paymentTerminalInfo)).start();
    }

    /**
     * Nothing is written to the database. Connection and timeout errors get their own toast, every
     * other exception the general terminal error.
     */
    @Override
    public void onTerminalRefundFailure(final double amount, final PaymentTerminalInfo terminalInfo, final Exception e) {
        if (terminalRefundTask != null)
            terminalRefundTask.unsubscribe(true);

        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
        }
        if (e instanceof ConnectException || e instanceof SocketTimeoutException)
            app.showToast(R.string.payment_terminal_connection_error, 2);
        else
            app.showToast(R.string.payment_terminal_error, 2);
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    /**
     * A full refund is the gross total minus items refunded earlier; a partial one is the sum of
     * the ticked items. Example: a 50.00 order with one item previously refunded at 12.30 gives
     * 37.70, while ticking items at 10.00 and 5.50 gives 15.50.
     */
    private BigDecimal getRefundAmount() {
        double amount = 0.0;
        boolean isAll = itemAdapter.getSelected().size() <= 0;
        if (isAll) {
            amount = order.getGrossPriceTotal();
            for (OrderItem orderItem : order.getOrderItemsRaw(true))
                if (orderItem.getRefundedToOrderItem() != null)
                    amount -= orderItem.getGrossPriceTotalWithGlobalDiscount();
        } else {
            for (OrderItem orderItem : itemAdapter.getSelected().keySet())
                amount += orderItem.getGrossPriceTotalWithGlobalDiscount();
        }
        // The double is rounded first and then fixed at two decimals with HALF_UP, so the
        // terminals always receive a scale-2 amount.
        amount = PBLUtils.round(amount);
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Fills the tax and totals block, and the amounts of each payment pair. A negative global
     * discount is shown as a positive amount with the "increase" label set; zero or more uses the
     * decrease labels.
     */
    private void populateSummary() {
        String discount = PBLStringUtils.getMoneyString(order.getDiscountGlobal(), app);
        boolean decrease = !(order.getDiscountGlobal() < 0);
        if (!decrease) {
            discount = PBLStringUtils.getMoneyString(-order.getDiscountGlobal(), app);
        }
        String sum = PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app);
        if (getBistroActivity().isTm()) {
            ((TextView) rootView.findViewById(R.id.sum_value)).setText(sum);
        }
        spinnerFiscal.setVisibility(View.VISIBLE);
        textViewFiscal.setVisibility(View.VISIBLE);
        textViewFiscal.setText(getString(R.string.fiscal_type_fiscal_label));
        String summary = PBLStringUtils.getMoneyString(order.getNetPriceTotal(), app);
        String amount = PBLStringUtils.getMoneyString(order.getGrossPrice(), app);
        double sumTax = 0.0;
        StringBuilder taxRates = new StringBuilder(), taxPrices = new StringBuilder();
        for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()) {
            if (orderTaxTotalizer.isActive() && orderTaxTotalizer.getTax().isActive()) {
                sumTax += orderTaxTotalizer.getTotalTax();
                // Only active totalizers with an active tax are listed, and the rate is printed
                // without decimals: 23.0 gives "23%", and 5.5 rounds to "6%".
                taxRates.append(orderTaxTotalizer.getTaxName()).append(" ").append(orderTaxTotalizer.getTaxCode()).append(" ").append(String.format("%.0f%%", orderTaxTotalizer.getTaxRate())).append("\n");
                taxPrices.append(PBLStringUtils.getMoneyString(orderTaxTotalizer.getTotalTax(), app)).append("\n");
            }
        }
        taxRates.append(getString(R.string.dialog_tax_sum_label));
        taxPrices.append(PBLStringUtils.getMoneyString(sumTax, app));
        // The value column lists the tax amounts and their sum, then the gross price, the
        // discount, the net total and the gross total, one per line. The label text must have the
        // same line count.
        if (decrease) {
            ((TextView) rootView.findViewById(R.id.order_dialog_summarize_payment_change_label)).setText(String.format("%s%n%s", taxRates, getString(R.string.order_history_label_dialog_more)));
        } else
            ((TextView) rootView.findViewById(R.id.order_dialog_summarize_payment_change_label)).setText(String.format("%s%n%s", taxRates, getString(R.string.order_history_label_dialog_more_increase)));
        ((TextView) rootView.findViewById(R.id.order_dialog_summarize_payment_change_value)).setText(String.format("%s%n%s%n%s%n%s%n%s", taxPrices, amount, discount, summary, sum));
        // Walks both lists by the same index. Client views only get their block made visible;
        // payments also get their amounts.
        for (int i = 0; i < labelViews.size(); i++) {
            View view = labelViews.get(i);
            view.findViewById(R.id.order_dialog_change_payment_block).setVisibility(View.VISIBLE);
            View valueView = valueViews.get(i);
            valueView.setVisibility(View.VISIBLE);
            if (view.getTag() instanceof Payment) {
                Payment payment = (Payment) view.getTag();
                // Card payments get a clickable terminal info icon that opens the stored terminal
                // transaction for that payment.
                if (payment.getMethod().isCreditCard()) {
                    valueView.findViewById(R.id.terminal_info).setTag(payment);
                    valueView.findViewById(R.id.terminal_info).setVisibility(View.VISIBLE);
                    valueView.findViewById(R.id.terminal_info).setOnClickListener((View terminalInfoView) -> {
                        showTerminalPaymentStatus(terminalInfoView);
                    });
                }
                // Methods that allow change show two lines, change and paid amount; every other
                // method shows only the paid amount.
                if (payment.getMethod().isChangeAllowed()) {
                    ((TextView) view.findViewById(R.id.order_dialog_payment_change_label)).setText(String.format("%s%n%s", getResources().getString(R.string.order_history_payment_label_cash), getResources().getString(R.string.order_history_payment_label)));
                    ((TextView) valueView.findViewById(R.id.order_dialog_payment_change_label)).setText(String.format("%s%n%s", PBLStringUtils.getMoneyString(payment.getChange(), app), PBLStringUtils.getMoneyString(payment.getAmount(), app)));
                } else {
                    ((TextView) view.findViewById(R.id.order_dialog_payment_change_label)).setText(String.format("%s", getResources().getString(R.string.order_history_payment_label)));
                    ((TextView) valueView.findViewById(R.id.order_dialog_payment_change_label)).setText(String.format("%s", PBLStringUtils.getMoneyString(payment.getAmount(), app)));
                }
            }
        }
    }

    /**
     * The tapped view carries its Payment as tag, set in populateSummary, and the payment is
     * passed to the dialog as a serializable bundle object.
     */
    private void showTerminalPaymentStatus(final View view) {
        Payment payment = (Payment) view.getTag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_object", payment);
        showDialogFragment(new TerminalPaymentStatusDialog(), bundle);
    }

    /**
     * Removes each old view from the container it was placed in, using the same tag rule as
     * onGetSafeFullOrder, then reloads the order. The new load result rebuilds everything through
     * onGetSafeFullOrder.
     */
    public void refreshView() {
        for (View view : labelViews)
            if (view.getTag() != null && layoytForPaymentMethods != null)
                layoytForPaymentMethods.removeView(view);
            else
                layoutSecond.removeView(view);
        for (View view : valueViews)
            if (view.getTag() != null && layoytForPaymentMethodsPrices != null)
                layoytForPaymentMethodsPrices.removeView(view);
            else
                layoutThird.removeView(view);

        tableLayout.removeAllViews();

        fullOrderTask = new OrderHistoryDetailsGetSafeFullOrderTask(order, OrderHistoryDetailsFragment.this);
        fullOrderTask.subscribe(this);
    }

    /**
     * Same overlay as the other progress helpers: the printing label with white text outside the
     * isTm() layout. Being view work, it must run on the main thread, so worker paths post it
     * through handler.
     */
    private void showRefundProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Like the other start helpers below, it calls the four-argument refund with no terminal data,
     * on the worker thread that started it.
     */
    private void startRefundWithUsers(final User cashier, final User refundCashier) {
        refund(order, cashier, refundCashier, app);
    }

    private void showCashRefundProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    private void startCashRefund(final User cashier, final User refundCashier) {
        refund(order, cashier, refundCashier, app);
    }

    private void showPepVoidProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The void succeeded on the terminal. The dialog is closed and the database refund runs on a
     * new thread with the stored cashier and refundCashier.
     */
    @Override
    public void onPaxPepVoid(BigDecimal bigDecimal) {
        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
        }
        handler.post(() -> showPaxVoidProgress());
        new Thread(() -> startPaxPepVoid(cashier, refundCashier)).start();
    }

    private void showPaxVoidProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * A failed void is followed 1.5 s later by a refund by transaction id for the same amount,
     * posted only while the activity and its handler exist.
     */
    @Override
    public void onPaxPepVoidFailure(BigDecimal bigDecimal) {
        if (null != getBistroActivity() && null != getBistroActivity().getHandler()) {
            getBistroActivity().getHandler().postDelayed(() ->
                    PaxPePConnectionUtils.handleRefund(app, order, order.getTransactionId(), bigDecimal, this), 1500);
        }
    }

    private void startPaxPepVoid(final User cashier, final User refundCashier) {
        refund(getCurrentOrder(), cashier, refundCashier, app);
    }

    /**
     * Only an ok status continues: the void slips are printed and the refund is written on a new
     * thread. Any other status is ignored here.
     */
    @Override
    public void onEServiceSoftResponse(TerminalStatus terminalStatus, PaymentTerminalInfo paymentTerminalInfo, BigDecimal cashReceivedPln, BigDecimal pay) {
        if (terminalStatus == TerminalStatus.ok) {
            if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
                ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
            }
            handler.post(() -> showCardVoidProgress());
            PBLPrinterUtils.sendCardVoid(app, getCurrentOrder(), paymentTerminalInfo);
            PBLPrinterUtils.sendCardVoidCopy(app, getCurrentOrder(), paymentTerminalInfo);
            new Thread(() -> startCardVoid(cashier, refundCashier)).start();
        }
    }

    @Override
    public void onEServiceSoftFailure(BigDecimal cash, BigDecimal pay) {
        app.showToast(R.string.payment_terminal_error, 2);
    }

    /**
     * On an ok status the void slips are printed and the refund is written. Any other status falls
     * back to a refund transaction for cashReceivedPln, whose result arrives in
     * onPepSoftPosRefund.
     */
    @Override
    public void onPepSoftPosVoid(TerminalStatus terminalStatus, PaymentTerminalInfo paymentTerminalInfo, BigDecimal cashReceivedPln) {
        if (terminalStatus == TerminalStatus.ok) {

            if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
                ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
            }
            handler.post(() -> showPepVoidProgress());
            PBLPrinterUtils.sendCardVoid(app, getCurrentOrder(), paymentTerminalInfo);
            PBLPrinterUtils.sendCardVoidCopy(app, getCurrentOrder(), paymentTerminalInfo);
            new Thread(() -> startPepSoftPosVoid(cashier, refundCashier)).start();
        } else {
            PepSoftPosConnectionUtils.startRefundTransaction(app, order, cashReceivedPln, this);
        }
    }

    private void startPepSoftPosVoid(final User cashier, final User refundCashier) {
        refund(getCurrentOrder(), cashier, refundCashier, app);
    }

    private void showCardVoidProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    private void startCardVoid(final User cashier, final User refundCashier) {
        refund(getCurrentOrder(), cashier, refundCashier, app);
    }

    private void showPepRefundProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    private void startPepRefund(final User cashier, final User refundCashier) {
        refund(getCurrentOrder(), cashier, refundCashier, app);
    }

    /**
     * Only an ok status prints the refund slips and writes the refund; any other status shows the
     * terminal error and writes nothing.
     */
    @Override
    public void onPepSoftPosRefund(TerminalStatus terminalStatus, PaymentTerminalInfo paymentTerminalInfo, BigDecimal cashReceivedPln) {
        if (terminalStatus == TerminalStatus.ok) {
            if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
                ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
            }
            handler.post(() -> showPepRefundProgress());
            PBLPrinterUtils.sendCardRefund(app, getCurrentOrder(), paymentTerminalInfo);
            PBLPrinterUtils.sendCardRefundCopy(app, getCurrentOrder(), paymentTerminalInfo);
            new Thread(() -> startPepRefund(cashier, refundCashier)).start();
        } else {
            showToast(R.string.payment_terminal_error, 2);
        }
    }

    /**
     * The refund succeeded on the terminal, so the dialog is closed and the database refund runs
     * on a new thread.
     */
    @Override
    public void onPaxPepRefund(BigDecimal bigDecimal) {
        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).cancelPayment();
        }
        handler.post(() -> showPaxRefundProgress());
        new Thread(() -> startPaxRefund(cashier, refundCashier)).start();
    }

    private void showPaxRefundProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onPaxPepRefundFailure(BigDecimal bigDecimal) {
        app.showToast(R.string.payment_terminal_error, 2);
    }

    private void startPaxRefund(final User cashier, final User refundCashier) {
        refund(getCurrentOrder(), cashier, refundCashier, app);
    }

    /**
     * These interface callbacks are left empty in the refund flow.
     */
    @Override
    public void onAuthorizationSuccess() {
    }

    @Override
    public void onPrint(List<FrobPrintLine> list) {
    }

    /**
     * Terminal messages are forwarded to the status dialog only while it is shown.
     */
    @Override
    public void onTerminalInfo(String s) {
        if (terminalDialog instanceof PaymentTerminalStatusDialogFragment && terminalDialog.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) terminalDialog).onInfo(s);
        }
    }

    @Override
    public void onTerminalRequestAuthorization(Device.TerminalProtocol terminalProtocol) {
    }

    /**
     * Sticky events are delivered even when posted before this fragment registered. Each handler
     * removes its event afterwards, so it is not handed out again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaProvisioningEvent event) {
        if (event.getProvisionResponse().getSuccess()) {
            processPridaliaPayment(false);
        } else {
            showToast(R.string.paymax_login_error, 2);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaErrorEvent event) {
        // Only a positive error code shows a toast.
        if (event.getErrorCode() > 0) {
            showToast(R.string.payment_terminal_error, 2);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * Pridalia needs API level N_MR1 or newer. Nothing happens on older systems or without a
     * configured Pridalia terminal. With provisionOnly, it only logs the client in; the refund
     * request is sent once the PridaliaProvisioningEvent reports success.
     */
    private void processPridaliaPayment(boolean provisionOnly) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Device pridaliaPaymentTerminal = PBLDeviceUtils.getPridaliaPaymentTerminal(app.getTerminalShortId());
            if (pridaliaPaymentTerminal != null) {
                PridaliaClient client = app.getPridaliaClient(pridaliaPaymentTerminal, provisionOnly);
                if (provisionOnly) {
                    // A positive provisioning error shows a toast. Success is reported later
                    // through PridaliaProvisioningEvent or PridaliaProvisionStatusEvent.
                    int error = client.provision();
                    if (error > 0) {
                        showToast(R.string.payment_terminal_error, 2);
                    }
                } else {
                    BigDecimal amount = getRefundAmount();
                    Payment paymentToRefund = findPaymentToRefund(amount);
                    // A reversal needs both the transaction code and the authorisation code of a
                    // payment that findPaymentToRefund accepts; anything else becomes a refund
                    // keyed by a new random UUID and the order's transaction id. Both requests use
                    // currency code PLN.
                    if (null != paymentToRefund && null != paymentToRefund.getTransactionCode() && null != paymentToRefund.getTransactionAuthCode()) {
                        int error = client.sendReversalRequest(paymentToRefund.getTransactionCode(), paymentToRefund.getTransactionAuthCode(), null, new Amount(amount, "PLN"), null);
                        // Error code 2 leads to a new provisioning, after which a status event
                        // sends the request again; other positive codes show a toast.
                        if (error == 2) {
                            client.provision();
                        } else if (error > 0) {
                            showToast(R.string.payment_terminal_error, 2);
                        }
                    } else {
                        int error = client.sendRefundRequest(UUID.randomUUID().toString(), order.getTransactionId(app), null, new Amount(amount, "PLN"), null);
                        if (error == 2) {
                            client.provision();
                        } else if (error > 0) {
                            showToast(R.string.payment_terminal_error, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * When the client reports that a login is required, it is provisioned; any other provision
     * status sends the refund request. Both happen only on API level N_MR1 or newer with a
     * configured terminal.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaProvisionStatusEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Device pridaliaPaymentTerminal = PBLDeviceUtils.getPridaliaPaymentTerminal(app.getTerminalShortId());
            if (pridaliaPaymentTerminal != null) {
                if (event.getProvisonStatus() == ProvisionStatusBroadcastReceiver.PROVISION_STATUS.LOGIN_REQUIRED)
                    app.getPridaliaClient(pridaliaPaymentTerminal, false).provision();
                else {
                    processPridaliaPayment(false);
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaResponseEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Device pridaliaPaymentTerminal = PBLDeviceUtils.getPridaliaPaymentTerminal(app.getTerminalShortId());
            Client client = app.getPridaliaClient(pridaliaPaymentTerminal, false);
            RTRReversalResponse reversalResponse = event.getResponse().getReversalResponse();
            RTRPaymentResponse paymentResponse = event.getResponse().getPaymentResponse();
            if (null != reversalResponse) {
                // A successful reversal writes the refund on a worker thread and records a cancel
                // transaction. A failed reversal falls back to a refund request for the same
                // amount.
                if (reversalResponse.getResponse().getResult() == RTRResultType.SUCCESS) {
                    handler.post(() -> showReversalProgress());
                    new Thread(() -> runReversalRefund()).start();
                    handleReversalResult(event.getResponse(), pridaliaPaymentTerminal, getRefundAmount().doubleValue());
                } else {
                    client.sendRefundRequest(UUID.randomUUID().toString(), order.getTransactionId(app), null, new Amount(getRefundAmount(), "PLN"), null);
                }
            } else if (null != paymentResponse && paymentResponse.getResponse().getResult() == RTRResultType.SUCCESS && null != paymentResponse.getPaymentResult() && null != paymentResponse.getPaymentResult().getAmountsResp()) {
                // A successful refund with authorised amounts writes the refund and records the
                // transaction with the amount the terminal authorised. An unsuccessful payment
                // response records an error transaction with the computed refund amount.
                RTRAmountsResp amountsResp = paymentResponse.getPaymentResult().getAmountsResp();
                handler.post(() -> showPaymentProgress());
                new Thread(() -> runPaymentRefund()).start();
                handleCardPaymentResult(event.getResponse(), pridaliaPaymentTerminal, amountsResp.getAuthorizedAmount().doubleValue());
            } else if (null != paymentResponse) {
                handleCardPaymentResult(event.getResponse(), pridaliaPaymentTerminal, getRefundAmount().doubleValue());
                showToast(R.string.payment_terminal_error, 2);
            } else {
                showToast(R.string.payment_terminal_error, 2);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void runPaymentRefund() {
        refund(order, cashier, refundCashier, app);
    }

    private void showPaymentProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    private void runReversalRefund() {
        refund(order, cashier, refundCashier, app);
    }

    private void showReversalProgress() {
        showProgressLayout(getString(R.string.bistro_information_printing), rootView.findViewById(R.id.order_history_container));
        if (!getBistroActivity().isTm())
            ((TextView) progressLayout.findViewById(R.id.progress_label)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Records the reversal as a cancel transaction. With a reversed amount, the sale, service and
     * POI ids from the message header are stored; without one, it is recorded as an error for the
     * fallback amount.
     */
    private void handleReversalResult(RTRSaleToPOIResponse reversalResponse, Device terminal, double amount) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo();
        RTRReversalResponse rtrReversalResponse = reversalResponse.getReversalResponse();
        if (null != rtrReversalResponse && null != rtrReversalResponse.getReversedAmount()) {
            paymentTerminalInfo.setTransactionStatus(mapResultToStatus(rtrReversalResponse.getResponse().getResult()));
            paymentTerminalInfo.setTransactionCode(reversalResponse.getMessageHeader().getSaleId());
            paymentTerminalInfo.setAid(reversalResponse.getMessageHeader().getServiceId());
            paymentTerminalInfo.setPosid(reversalResponse.getMessageHeader().getPoiId());
            paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
            PaymentTerminalTransaction.generatePaymentTerminalInfo(this.app, paymentTerminalInfo, order, cashier, terminal, PaymentTerminalTransaction.TransactionType.cancel, rtrReversalResponse.getReversedAmount().doubleValue(), 0);
        } else {
            paymentTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
            PaymentTerminalTransaction.generatePaymentTerminalInfo(this.app, paymentTerminalInfo, order, cashier, terminal, PaymentTerminalTransaction.TransactionType.cancel, amount, 0);
        }
    }

    private void handleCardPaymentResult(RTRSaleToPOIResponse paymentResponse, Device terminal, double amount) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo();
        RTRPaymentResponse rtrPaymentResponse = paymentResponse.getPaymentResponse();
        // Acquirer and card data are copied only when present, and the transaction id only when
        // the sale data carries one.
        if (null != rtrPaymentResponse && null != rtrPaymentResponse.getPaymentResult() && null != rtrPaymentResponse.getPaymentResult().getAmountsResp()) {
            paymentTerminalInfo.setTransactionStatus(mapResultToStatus(paymentResponse.getPaymentResponse().getResponse().getResult()));
            paymentTerminalInfo.setCurrencyCode(rtrPaymentResponse.getPaymentResult().getAmountsResp().getCurrency());
            if (null != rtrPaymentResponse.getPaymentResult().getPaymentAcquirerData()) {
                paymentTerminalInfo.setAuthCode(rtrPaymentResponse.getPaymentResult().getPaymentAcquirerData().getApprovalCode());
                paymentTerminalInfo.setMid(rtrPaymentResponse.getPaymentResult().getPaymentAcquirerData().getMerchantId());
                paymentTerminalInfo.setPosid(rtrPaymentResponse.getPaymentResult().getPaymentAcquirerData().getAcquirerPoiId());
            }
            paymentTerminalInfo.setTransactionCode(paymentResponse.getMessageHeader().getSaleId());
            if (null != rtrPaymentResponse.getSaleData().getSaleTransactionID()) {
                paymentTerminalInfo.setTransactionAuthCode(rtrPaymentResponse.getSaleData().getSaleTransactionID().getTransactionID());
            }
            paymentTerminalInfo.setAid(paymentResponse.getMessageHeader().getServiceId());
            if (null != rtrPaymentResponse.getPaymentResult().getPaymentInstrumentData()
                    && null != rtrPaymentResponse.getPaymentResult().getPaymentInstrumentData().getCardData()) {
                paymentTerminalInfo.setPan(rtrPaymentResponse.getPaymentResult().getPaymentInstrumentData().getCardData().getMaskedPAN());
            }
            paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
            PaymentTerminalTransaction.generatePaymentTerminalInfo(this.app, paymentTerminalInfo, this.order, this.cashier, terminal,
                    PaymentTerminalTransaction.TransactionType.refund,
                    rtrPaymentResponse.getPaymentResult().getAmountsResp().getAuthorizedAmount().doubleValue(), 0);
        } else {
            paymentTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
            PaymentTerminalTransaction.generatePaymentTerminalInfo(this.app, paymentTerminalInfo, order, cashier, terminal,
                    PaymentTerminalTransaction.TransactionType.refund,
                    amount, 0);
        }
    }

    /**
     * SUCCESS maps to ok and FAILURE to error; PARTIAL and any other result are stored as unknown.
     */
    private String mapResultToStatus(RTRResultType result) {
        switch (result) {
            case SUCCESS:
                return TerminalStatus.ok.name();
            case FAILURE:
                return TerminalStatus.error.name();
            case PARTIAL:
                return TerminalStatus.unknown.name();
            default:
                return TerminalStatus.unknown.name();
        }
    }

    /**
     * Example: 1 gives the "one" form, 0 to 4 the "few" form, and 5 or more the "more" form; a
     * negative count also falls under "few".
     */
    private String formatGuestsNumber(Order order) {
        int guestsNumber = order.getGuestsNumber();
        switch (guestsNumber) {
            case 1:
                return Integer.toString(guestsNumber) + " " + getString(R.string.order_history_people_one);
            default:
                if (guestsNumber < 5) {
                    return Integer.toString(guestsNumber) + " " + getString(R.string.order_history_people_few);
                } else
                    return Integer.toString(guestsNumber) + " " + getString(R.string.order_history_people_more);
        }
    }

    private final BroadcastReceiver fiscalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_order_fiscal_success".equals(intent.getAction())) {
                String orderId = intent.getStringExtra("order_id");

                // Acts only when the broadcast's order_id matches this order: it updates the print
                // button and marks the list for refresh.
                if (order != null && order.getId().toString().equals(orderId)) {
                    refreshPrintButtonState();
                    setOrderChanged(true);
                    // Moves the fiscal spinner to the new receipt status, by ordinal. The
                    // spinner's listener is removed while the selection is set, and a new
                    // OnItemFiscalSelectedListener is attached afterwards and stored in
                    // fiscalListener.
                    for (int i = 0; i < ReceiptStatus.values().length; i++) {
                        if (ReceiptStatus.values()[i].equals(order.getReceiptStatus())) {
                            spinnerFiscal.setOnItemSelectedListener(null);
                            fiscalListener = new OnItemFiscalSelectedListener(OrderHistoryDetailsFragment.this);
                            spinnerFiscal.setSelection(i);
                            spinnerFiscal.setOnItemSelectedListener(fiscalListener);
                            break;
                        }
                    }
                }
            }
        }
    };

    private final AdapterView.OnItemSelectedListener paymentSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes a fresh PaymentMethod.getPaymentMethods() list, which must
            // match the order used to fill the spinner.
            List<PaymentMethod> userPayments = PaymentMethod.getPaymentMethods();
            paymentMethod = userPayments.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleViva(VivaWalletResponseEvent event) {
        Device vivaPaymentTerminal = PBLDeviceUtils.getVivaPaymentTerminal(app.getTerminalShortId());
        if (null != vivaPaymentTerminal) {
            // Acts only when this device has a wallet terminal. An ok status records a refund
            // transaction with amount and tip, then follows the generic success path with isVoid
            // true, so void slips are printed before the database refund; any other status shows
            // the terminal error.
            if (TerminalStatus.ok.name().equals(event.getInfo().getTransactionStatus())) {
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(app, event.getInfo(), order, cashier, vivaPaymentTerminal, PaymentTerminalTransaction.TransactionType.refund, event.getInfo().getAmount(), event.getInfo().getTip());
                    onTerminalRefundSuccess(event.getInfo().getAmount(), event.getInfo(), true);
            } else {
                showToast(R.string.payment_terminal_error, 2);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }
}
