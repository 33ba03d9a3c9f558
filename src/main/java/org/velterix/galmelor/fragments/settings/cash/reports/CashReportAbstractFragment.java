/*
 * Shows one cash report on a settings screen, lets the user edit the opening amount, the counted
 * amount and a comment, and leads the report to a finish step. Subclasses pick the layout and
 * supply the finish action and a post-refresh hook. A refresh reloads the report by id, overlays
 * the typed values and hands it to CashReportAsyncTask, which calls back onRefreshCompleted to
 * redraw the screen and set the online, old or offline state. Finishing needs the online state and
 * no unsynced rows outside getTablesToIgnore(); otherwise a reachability check runs, and when it
 * reports unreachable a one-second poll waits for the sync before refreshing again. Leaving the
 * view saves the edits unless isFinish is set and cancels the tasks and the pending poll.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.reports.OnCashReportRefreshed;
import com.galmelor.poslib.tasks.reports.CashReportAsyncTask;
import com.galmelor.poslib.tasks.reports.CashReportState;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.tasks.CheckAPINotReachableTask;
import org.welroria.generated.CashReportTableWelroRia;

/**
 * The two callback interfaces are where async results come back in: OnCashReportRefreshed delivers
 * onRefreshCompleted and CheckAPINotReachable delivers onCheckAPIReachable. Subclasses must supply
 * getViewId, onFinishButtonClicked and onAsyncTaskFinished.
 */
public abstract class CashReportAbstractFragment extends AbstractSettingsFragment implements Constants, Contract.TerminalPermission, OnCashReportRefreshed, CheckAPINotReachableTask.CheckAPINotReachable {

    /**
     * Starts as offline until the first refresh result arrives. requestFinish only goes straight
     * to the permission step while this is online, so an old or offline report always passes
     * through the reachability check first.
     */
    protected CashReportState reportState = CashReportState.offline;
    protected GalmelorApplication app;

    /**
     * Comes from the fragment arguments and is replaced by every onRefreshCompleted. bindViews,
     * saveReport and refreshCashReport dereference it without a null check, so the arguments must
     * carry it.
     */
    protected CashReport cashReport;
    /**
     * Read from the "bundle_object2" argument in onCreate.
     */
    protected User currentCashier;

    /**
     * Rows in these tables are left out of the unsynced count, so they never block finishing. Each
     * call builds a new fixed-size list.
     */
    public static List<String> getTablesToIgnore() {
        return Arrays.asList("order_print_events", "kitchen_alerts", "printers", "cash_reports",
                "module_changes", "user_notifications", "user_notification_timestamps");
    }

    /**
     * Created by requestFinish whenever finishing cannot go ahead at once. Subscribing this
     * fragment leads to onCheckAPIReachable, and onDestroyView unsubscribes it.
     */
    protected CheckAPINotReachableTask checkAPINotReachableTask;

    /**
     * Holds the latest refresh task. refreshCashReport and pollRunnable unsubscribe the previous
     * task before they replace it, and onDestroyView unsubscribes the last one.
     */
    protected CashReportAsyncTask cashReportAsyncTask;

    /* views */
    protected View view;
    /**
     * The parent and the inflater are kept from onCreateView because bindViews inflates the layout
     * itself and does not receive them as parameters.
     */
    protected ViewGroup container;
    protected LayoutInflater inflater;

    // title and cashier name + start time
    protected TextView textViewTitle;
    protected TextView textViewName;
    protected TextView textViewNameTitle;
    protected TextView textViewStartTime;

    // final state
    protected TextView textViewFinalState;
    protected TextView textViewSumTotal;
    protected TextView textViewCreditCard;

    // final state panels
    protected TextView textViewOrdersCount;
    protected TextView textViewPaymentsCount;
    protected TextView textViewPaymentsCardCount;
    protected TextView textViewDeliveryCount;
    protected TextView textViewDeliverySum;
    protected TextView textViewTakings;

    protected TextView textViewKW;
    protected TextView textViewKP;
    protected TextView textViewKPCount;
    protected TextView textViewKWCount;

    protected TextView textViewReportState;
    /**
     * Some layouts may omit these fields. bindViews and the apply methods check them for null, but
     * setEditTextsListeners does not.
     */
    protected EditText EditTextInitialState;
    protected EditText EditTextComment;
    protected EditText EditTextCounted;

    /**
     * removeAllEntriesView clears these tables on each refresh, and addCashReportEntries fills
     * them again.
     */
    protected TableLayout tableLayoutCashEntries;
    protected TableLayout tableLayoutNonCashEntries;
    protected TableLayout tableLayoutInternalEntries;
    protected TableLayout tableLayoutRefundEntries;
    protected TableLayout tableLayoutDepositEntries;
    protected TableLayout tableLayoutPaidDepositEntries;
    protected TableLayout tableLayoutTipEntries;
    protected TableLayout tableLayoutDiscountEntries;
    protected TableLayout tableLayoutDriverOrdersEntries;
    protected TableLayout tableLayoutRefundableDepositEntries;
    protected TableLayout tableLayoutRefundRefundableDepositEntries;
    protected TableLayout tableLayoutFiscalEntries;

    protected TextView textViewOpenOrdersCount;
    protected TextView textViewOpenOrdersPrice;

    protected TextView textViewGuestCount;
    protected TextView textViewAveragePrice;
    protected TextView textViewAveragePricePerGuest;
    protected TextView textViewDriverOrdersLabel;

    protected TextView textViewDiscountIncreaseTotal;
    protected TextView textViewDiscountIncreaseCount;

    protected Button buttonFinishReport;
    protected Button buttonRefresh;

    /**
     * Replaced with the list passed in by each refresh callback.
     */
    protected List<CashReport> openCashierReport = null;

    /**
     * onDestroyView saves the report only while this is false.
     */
    protected boolean isFinish = false;

    /**
     * Layout resource that bindViews inflates. It must contain every view id that bindViews looks
     * up without a null check.
     */
    public abstract int getViewId();
    /**
     * Called only after finishWithPermissionCheck has passed, either directly or after a lock
     * pattern result.
     */
    public abstract void onFinishButtonClicked();
    /**
     * Runs in onRefreshCompleted after the tables are cleared and the fields redrawn, and before
     * the state label is set.
     */
    public abstract void onAsyncTaskFinished();

    /**
     * Reads the report and cashier from the arguments under the keys "bundle_object1" and
     * "bundle_object2". Without arguments both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {
            cashReport = (CashReport) arguments.getSerializable("bundle_object1");
            currentCashier = (User) arguments.getSerializable("bundle_object2");
        }
    }

    /**
     * Returning null gives this fragment no custom transition animator.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * app must be set before bindViews, because bindViews reads the current location and formats
     * money through it. The view returned here is the one bindViews inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.app = getApp();
        this.inflater = inflater;
        this.container = container;
        bindViews();

        return view;
    }

    /**
     * The first refresh starts here, so the loader is visible from the moment the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        showLoaderAndRefresh();
    }

    /**
     * The report is saved first, while the edit texts still hold the user's values. After that the
     * subscriptions are dropped and any queued poll is removed, so pollRunnable cannot run against
     * a destroyed view.
     */
    @Override
    public void onDestroyView() {
        if (!isFinish) {
            saveReport();
        }
        if (cashReportAsyncTask != null) {
            cashReportAsyncTask.unsubscribe();
        }

        if (this.checkAPINotReachableTask != null) {
            this.checkAPINotReachableTask.unsubscribe();
        }

        mainHandler.removeCallbacks(pollRunnable);
        retryCount = 0;

        super.onDestroyView();
    }

    /**
     * Inflates the subclass layout, looks up every view, hides the sections of disabled modules,
     * and fills the edit texts from cashReport. The text watchers are not attached here;
     * setEditTextsListeners attaches them separately. The finish and refresh buttons must exist in
     * the layout, because their click listeners are set without a null check.
     */
    public final void bindViews() {
        view = inflater.inflate(getViewId(), container, false);
        textViewTitle = (TextView) view.findViewById(R.id.textview_setting_title);
        textViewName = (TextView) view.findViewById(R.id.report_cash_name);
        textViewNameTitle = (TextView) view.findViewById(R.id.report_cash_name_title);

        textViewStartTime = (TextView) view.findViewById(R.id.report_cash_start_time);

        // final state cash details
        textViewFinalState = (TextView) view.findViewById(R.id.report_cash_final_state);
        textViewSumTotal = (TextView) view.findViewById(R.id.report_cash_final_state_total);
        textViewCreditCard = (TextView) view.findViewById(R.id.report_credit_card_final_state);

        // final state panels
        textViewOrdersCount = (TextView) view.findViewById(R.id.report_cash_orders_count);
        textViewPaymentsCount = (TextView) view.findViewById(R.id.report_cash_payments_count);
        textViewPaymentsCardCount = (TextView) view.findViewById(R.id.report_card_payments_count);
        textViewDeliveryCount = (TextView) view.findViewById(R.id.report_delivery_count);
        textViewDeliverySum = (TextView) view.findViewById(R.id.report_delivery_sum);
        textViewTakings = (TextView) view.findViewById(R.id.report_cash_takings);

        textViewKW = (TextView) view.findViewById(R.id.report_cash_kw);
        textViewKP = (TextView) view.findViewById(R.id.report_cash_kp);
        textViewKPCount = (TextView) view.findViewById(R.id.report_cash_kp_count);
        textViewKWCount = (TextView) view.findViewById(R.id.report_cash_kw_count);

        textViewReportState = (TextView) view.findViewById(R.id.report_cash_state);

        EditTextInitialState = (EditText) view.findViewById(R.id.report_cash_edit_start_cash);
        EditTextComment = (EditText) view.findViewById(R.id.report_cash_edit_comment);
        EditTextCounted = (EditText) view.findViewById(R.id.report_cash_edit_counted);

        tableLayoutCashEntries = (TableLayout) view.findViewById(R.id.report_cash_entries_layout);
        tableLayoutNonCashEntries = (TableLayout) view.findViewById(R.id.report_non_cash_entries_layout);
        tableLayoutInternalEntries = (TableLayout) view.findViewById(R.id.report_internal_entries_layout);
        tableLayoutRefundEntries = (TableLayout) view.findViewById(R.id.report_refund_entries_layout);
        tableLayoutDepositEntries = (TableLayout) view.findViewById(R.id.report_deposit_entries_layout);
        tableLayoutPaidDepositEntries = (TableLayout) view.findViewById(R.id.report_paid_deposit_entries_layout);
        tableLayoutTipEntries = (TableLayout) view.findViewById(R.id.report_tips_entries_layout);
        tableLayoutRefundableDepositEntries = (TableLayout) view.findViewById(R.id.report_refundable_deposit_entries_layout);
        tableLayoutRefundRefundableDepositEntries = (TableLayout) view.findViewById(R.id.report_refund_refundable_deposit_entries_layout);
        tableLayoutFiscalEntries = (TableLayout) view.findViewById(R.id.fiscal_report_entries_layout);

        tableLayoutDiscountEntries = (TableLayout) view.findViewById(R.id.report_discount_entries_layout);
        tableLayoutDriverOrdersEntries = (TableLayout) view.findViewById(R.id.report_driver_orders_entries_layout);

        textViewOpenOrdersCount = (TextView) view.findViewById(R.id.report_cash_open_orders_count);
        textViewOpenOrdersPrice = (TextView) view.findViewById(R.id.report_cash_open_orders_price);

        textViewGuestCount = (TextView) view.findViewById(R.id.report_cash_guests_count);
        textViewAveragePrice = (TextView) view.findViewById(R.id.report_cash_average_price);
        textViewAveragePricePerGuest = (TextView) view.findViewById(R.id.report_cash_average_price_per_guest);
        textViewDriverOrdersLabel = (TextView) view.findViewById(R.id.textView_reports_driver_orders_title);

        // A disabled module hides its rows right away. addCashReportEntries checks the same
        // modules again after each refresh.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, app.getCurrentLocation())) {
            view.findViewById(R.id.tableRow_open_orders_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_open_orders_price).setVisibility(View.GONE);
        }

        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation())) {
            tableLayoutDepositEntries.setVisibility(View.GONE);
            tableLayoutPaidDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_deposites_title).setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_paid_deposites_title).setVisibility(View.GONE);
        }

        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, app.getCurrentLocation())) {
            tableLayoutTipEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_tips_title).setVisibility(View.GONE);
        }

        buttonFinishReport = (Button) view.findViewById(R.id.report_cash_button_end);
        buttonRefresh = (Button) view.findViewById(R.id.cash_report_refresh_button);

        // If any of the three fields is missing, none of them is filled or filtered.
        if (EditTextComment != null && EditTextCounted != null && EditTextInitialState != null) {
            EditTextInitialState.setText(PBLStringUtils.getMoneyString(cashReport.getInitialValue(), app, false));
            EditTextComment.setText(cashReport.getComment());
            EditTextCounted.setText(PBLStringUtils.getMoneyString(cashReport.getCounted(), app, false));

            // setFilters replaces the whole filter array, so any filters declared in the layout
            // XML for these fields are dropped.
            EditTextInitialState.setFilters(new InputFilter[] {initialAmountFilter});
            EditTextCounted.setFilters(new InputFilter[] {countedAmountFilter});
        }

        textViewDiscountIncreaseTotal = (TextView) view.findViewById(R.id.report_cash_discounts_increase_total);
        textViewDiscountIncreaseCount = (TextView) view.findViewById(R.id.report_cash_discounts_increase_count);

        setupFinishButton();
        setupRefreshButton();

        // Only in tm mode, and only for CashReportCashierFragment instances, are the section
        // labels turned into sentence case.
        if (getBistroActivity().isTm() && this instanceof CashReportCashierFragment) {
            capitalizeLabels(view);
        }

    }

    /**
     * Each of the three pattern callbacks goes straight to the subclass finish hook without
     * reading the result intent.
     */
    public final void onOpenOrdersPatternResult(Intent intent) {
        onFinishButtonClicked();
    }

    public final void onClosePatternResult(Intent intent) {
        onFinishButtonClicked();
    }

    public final void onCloseReportPatternResult(Intent intent) {
        onFinishButtonClicked();
    }

    /**
     * When the field gains focus and still shows the formatted zero from getMoneyString(0.0, app,
     * false), it is cleared so the user can type without deleting it first. Any other value is
     * kept. onCountedFocusChanged does the same for the counted field.
     */
    public final void onInitialStateFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            String poundsString = (PBLStringUtils.getMoneyString(0.0, app, false));
            if (EditTextInitialState.getText().toString().equals(poundsString)) {
                EditTextInitialState.setText("");
            }
        }
    }

    public final void onCountedFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            String poundsString = (PBLStringUtils.getMoneyString(0.0, app, false));
            if (EditTextCounted.getText().toString().equals(poundsString)) {
                EditTextCounted.setText("");
            }
        }
    }

    public final void onFinishClicked(View v) {
        requestFinish();
    }

    /**
     * The button stays disabled until onRefreshCompleted or setReportStatus enables it again for
     * an old or offline state.
     */
    public final void onRefreshClicked(View v) {
        buttonRefresh.setEnabled(false);
        clearCurrentFocus();
        showLoaderAndRefresh();
    }

    /**
     * Keeps the first character and lowercases the rest in the default locale, so "CASH PAYMENTS"
     * becomes "Cash payments". An empty label throws at charAt(0), and a missing view throws on
     * getText.
     */
    public final void capitalizeLabel(TextView label) {
        String labelText = label.getText().toString();
        label.setText((labelText.charAt(0) + labelText.substring(1).toLowerCase()));
    }

    /**
     * Both conditions are needed to finish at once. For example, an old report with zero unsynced
     * rows still goes to the reachability check, and so does an online report with three unsynced
     * rows.
     */
    public final void requestFinish() {
        if ((reportState == CashReportState.online) && (PBLDbUtils.getUnsyncedBeansCount(getTablesToIgnore()) == 0)) {
            finishWithPermissionCheck();
        } else {
            // A new reachability task is built on each attempt. Any earlier one stays referenced
            // only until this assignment.
            this.checkAPINotReachableTask = new CheckAPINotReachableTask(this.getApp());
            this.checkAPINotReachableTask.subscribe(this);
        }
    }

    /**
     * Copies the three edit values into cashReport, persists it stamped with the current date,
     * shows a toast, and broadcasts "sync_on_demand" so that a sync runs.
     */
    public final void saveReport() {
        Date curDate = PBLDateUtils.getDate();

        applyInitialValue(cashReport);
        applyCounted(cashReport);
        applyComment(cashReport);

        // If a field fails to parse, the value already stored in cashReport is persisted for it.
        cashReport.persistWithTime(curDate);

        showToast(R.string.settings_reports_info, 0);
        app.sendBroadcast(new Intent("sync_on_demand"));
    }

    public final void applyComment(CashReport cashReport) {
        if ((EditTextComment != null) && (EditTextComment.getText() != null)) {
            cashReport.setComment(EditTextComment.getText().toString());
        }
    }

    /**
     * A comma is turned into a dot so that "12,50" parses as 12.5. A parse failure, such as an
     * empty field, only logs and leaves the report's previous value. The text watcher sets 0.0
     * instead.
     */
    public final void applyCounted(CashReport cashReport) {
        if (EditTextCounted != null) {
            try {
                cashReport.setCounted(Double.parseDouble(EditTextCounted.getText().toString().replace(",", ".")));
            } catch (NumberFormatException e) {
                Log.e(CashReportAbstractFragment.class.getSimpleName(), "NumberFormatException");
            }
        }
    }

    /**
     * Works like applyCounted but for the opening amount. An unparsable field keeps the report's
     * existing initial value.
     */
    public final void applyInitialValue(CashReport cashReport) {
        if (EditTextInitialState != null) {
            try {
                cashReport.setInitialValue(Double.parseDouble(EditTextInitialState.getText().toString().replace(",", ".")));
            } catch (NumberFormatException e) {
                Log.e(CashReportAbstractFragment.class.getSimpleName(), "NumberFormatException");
            }
        }
    }

    /**
     * Clicks go through onFinishClicked to requestFinish, so the online and sync checks apply to
     * every finish attempt.
     */
    public final void setupFinishButton() {
        buttonFinishReport.setOnClickListener(v -> {
            onFinishClicked(v);
        });
    }

    /**
     * Every id listed here must exist in the layout as a TextView with non-empty text, or
     * capitalizeLabel throws.
     */
    public final void capitalizeLabels(View view) {

        capitalizeLabel((TextView) view.findViewById(R.id.internal_operation_label));
        capitalizeLabel((TextView) view.findViewById(R.id.cashless_operation_label));
        capitalizeLabel((TextView) view.findViewById(R.id.cash_operation_label));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_discounts_title));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_discounts_increase_title));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_deposites_title));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_paid_deposites_title));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_tips_title));
        capitalizeLabel((TextView) view.findViewById(R.id.refund_operation_label));
        capitalizeLabel((TextView) view.findViewById(R.id.summary_label));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_refundable_deposit_title));
        capitalizeLabel((TextView) view.findViewById(R.id.textView_reports_refund_refundable_deposit_title));

    }

    /**
     * Clicks go through onRefreshClicked, which disables the button before it starts the refresh.
     */
    public final void setupRefreshButton() {
        buttonRefresh.setOnClickListener(v -> {
            onRefreshClicked(v);
        });
    }

    // show the loader while the report is being refreshed
    public final void showLoaderAndRefresh() {
        // The loader is hidden again only in onRefreshCompleted. If getApp() returns null,
        // refreshCashReport does nothing and the loader stays visible.
        view.findViewById(R.id.payment_list_loader).setVisibility(View.VISIBLE);
        refreshCashReport();
    }

    /**
     * Called when the state becomes online or a refresh is clicked, so the field being edited
     * loses focus.
     */
    private void clearCurrentFocus() {
        View currentFocus = getBistroActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    /**
     * After 30 seconds changeStateToOld runs on the activity handler. It has an effect only if the
     * state is still online, so a refresh that ended offline is not relabelled.
     */
    public final void scheduleOldStateChange() {
        getBistroActivity().getHandler().postDelayed(this::changeStateToOld, 30000L);
    }

    /**
     * Sorts each entry of the report into one table by its type. Only entries with a positive
     * payment count that are also active are shown. Flags record which tables got rows, so empty
     * ones get a placeholder row or are hidden. The cash table has no flag and stays empty when
     * there are no cash rows.
     */
    public void addCashReportEntries() {
        boolean isNonCashAdded = false;
        boolean isRefundAdded = false;
        boolean isLocalAdded = false;
        boolean isDepositAdded = false;
        boolean isPaidDepositAdded = false;
        boolean isTipAdded = false;
        boolean isRefundableDepositAdded = false;
        boolean isRefundRefundableDepositAdded = false;
        boolean isDiscountAdded = false;
        boolean isDriverOrdersAdded = false;
        boolean isPrintoutAdded = false;


        for (CashReportEntries cashReportEntries : cashReport.getEntriesToIterate()) {
            // An entry with zero payments is skipped even when it is active, so its table can end
            // up with only the placeholder.
            if(cashReportEntries.getPaymentCount() > 0 && cashReportEntries.isActive()) {
                if (cashReportEntries.getType() == CashReportEntries.EntriesType.refund_method) {
                    isRefundAdded = true;
                    addEntriesView(cashReportEntries, tableLayoutRefundEntries);
                } else {
                    // Payment-method entries are split further. Deposit payments go to the
                    // paid-deposit table; otherwise cash receipts go to the cash table, receipt
                    // type none goes to the internal table, and every other receipt type goes to
                    // the non-cash table.
                    if (cashReportEntries.getType() == CashReportEntries.EntriesType.payment_method) {
                        if(cashReportEntries.isDeposit()) {
                            addEntriesView(cashReportEntries, tableLayoutPaidDepositEntries);
                            isPaidDepositAdded = true;
                        } else {
                            if (cashReportEntries.getReceiptType() == PaymentType.cash) {
                                addEntriesView(cashReportEntries, tableLayoutCashEntries);
                            } else {
                                if (cashReportEntries.getReceiptType() != PaymentType.none) {
                                    isNonCashAdded = true;
                                    addEntriesView(cashReportEntries, tableLayoutNonCashEntries);
                                } else {
                                    addEntriesView(cashReportEntries, tableLayoutInternalEntries);
                                    isLocalAdded = true;
                                }
                            }
                        }
                    } else {
                        if (cashReportEntries.getType() == CashReportEntries.EntriesType.deposit_method) {
                            isDepositAdded = true;
                            addEntriesView(cashReportEntries, tableLayoutDepositEntries);
                        } else {
                            if (cashReportEntries.getType() == CashReportEntries.EntriesType.tip_method) {
                                isTipAdded = true;
                                addEntriesView(cashReportEntries, tableLayoutTipEntries);
                            } else {
                                if (cashReportEntries.getType() == CashReportEntries.EntriesType.discount_type) {
                                    isDiscountAdded = true;
                                    addEntriesView(cashReportEntries, tableLayoutDiscountEntries);
                                } else {
                                    if (cashReportEntries.getType() == CashReportEntries.EntriesType.driver) {
                                        addEntriesView(cashReportEntries, tableLayoutDriverOrdersEntries);
                                        isDriverOrdersAdded = true;
                                    } else if (cashReportEntries.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                                        isRefundableDepositAdded = true;
                                        addEntriesView(cashReportEntries, tableLayoutRefundableDepositEntries);
                                    } else if (cashReportEntries.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                                        isRefundRefundableDepositAdded = true;
                                        addEntriesView(cashReportEntries, tableLayoutRefundRefundableDepositEntries);
                                    } else if (cashReportEntries.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment) {
                                        addEntriesView(cashReportEntries, tableLayoutInternalEntries);
                                        isLocalAdded = true;
                                    } else if (cashReportEntries.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) {
                                        addEntriesView(cashReportEntries, tableLayoutInternalEntries);
                                        isLocalAdded = true;
                                    } else if (cashReportEntries.getType() == CashReportEntries.EntriesType.printout) {
                                        addEntriesView(cashReportEntries, tableLayoutFiscalEntries);
                                        isPrintoutAdded = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // In these tables an empty section keeps its heading and shows a single placeholder row
        // instead of disappearing.
        if (!isNonCashAdded) {
            addEmptyRow(tableLayoutNonCashEntries);
        }
        if (!isRefundAdded) {
            addEmptyRow(tableLayoutRefundEntries);
        }
        if (!isLocalAdded) {
            addEmptyRow(tableLayoutInternalEntries);
        }
        // Deposit and tip sections are hidden, not given a placeholder, when they have no rows or
        // their module is disabled.
        if (!isDepositAdded || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation())) {
            tableLayoutDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_deposites_title).setVisibility(View.GONE);
        }
        if (!isPaidDepositAdded || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation())) {
            tableLayoutPaidDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_paid_deposites_title).setVisibility(View.GONE);
        }
        if (!isTipAdded || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, getApp().getCurrentLocation())) {
            tableLayoutTipEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_tips_title).setVisibility(View.GONE);
        }
        // The refundable-deposit sections are hidden for driver and driver_shift reports or when
        // the module is off. Otherwise an empty section gets a placeholder.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation()) ||
                cashReport.getType() == CashReport.CashReportType.driver_shift || cashReport.getType() == CashReport.CashReportType.driver) {
            view.findViewById(R.id.textView_reports_refundable_deposit_title).setVisibility(View.GONE);
            tableLayoutRefundableDepositEntries.setVisibility(View.GONE);
        } else if(!isRefundableDepositAdded){
            addEmptyRow(tableLayoutRefundableDepositEntries);
        }
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation()) ||
                cashReport.getType() == CashReport.CashReportType.driver_shift || cashReport.getType() == CashReport.CashReportType.driver) {
            view.findViewById(R.id.textView_reports_refund_refundable_deposit_title).setVisibility(View.GONE);
            tableLayoutRefundRefundableDepositEntries.setVisibility(View.GONE);
        } else if(!isRefundRefundableDepositAdded){
            addEmptyRow(tableLayoutRefundRefundableDepositEntries);
        }

        if (!isDiscountAdded){
            addEmptyRow(tableLayoutDiscountEntries);
        }
        if (!isPrintoutAdded){
            addEmptyRow(tableLayoutFiscalEntries);
        }

        // The driver-orders section and the delivery count and sum rows need three things: rows
        // were added, delivery_settlement is enabled, and the report is not a driver_shift. The
        // else branch sets them visible again explicitly, because removeAllEntriesView does not
        // undo a hide from an earlier refresh.
        if(!isDriverOrdersAdded || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation()) ||
            cashReport.getType() == CashReport.CashReportType.driver_shift)
        {
            textViewDriverOrdersLabel.setVisibility(View.GONE);
            tableLayoutDriverOrdersEntries.setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_count).setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_sum).setVisibility(View.GONE);
        } else {
            textViewDriverOrdersLabel.setVisibility(View.VISIBLE);
            tableLayoutDriverOrdersEntries.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_delivery_count).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_delivery_sum).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inflates the same row layout as real entries, tm or standard, and puts the "none" string in
     * the name. In tm mode the value is made INVISIBLE, which keeps its space; otherwise it shows
     * the same string. The count keeps its layout text.
     */
    public void addEmptyRow(TableLayout tableLayout) {
        View entryView;
        if (getBistroActivity().isTm()) {
            entryView = inflater.inflate(R.layout.report_cash_entry_payment_tm, tableLayout, false);
        } else {
            entryView = inflater.inflate(R.layout.report_cash_entry_payment, tableLayout, false);
        }

        ((TextView)entryView.findViewById(R.id.report_cash_entries_name)).setText(getString(R.string.customize_order_item_mealtype_none));
        if (getBistroActivity().isTm()) {
            entryView.findViewById(R.id.report_cash_entries_value).setVisibility(View.INVISIBLE);
        } else {
            ((TextView)entryView.findViewById(R.id.report_cash_entries_value)).setText(getString(R.string.customize_order_item_mealtype_none));
        }

        tableLayout.addView(entryView);
    }

    /**
     * Builds one row. For an entry named Card with 3 payments, the name shows "Card:", the value
     * is the money string of getValue(), and the count shows "(3)".
     */
    public void addEntriesView(CashReportEntries entry, TableLayout tableLayout) {
        View entryView;
        if (getBistroActivity().isTm()) {
            entryView = inflater.inflate(R.layout.report_cash_entry_payment_tm, tableLayout, false);
        } else {
            entryView = inflater.inflate(R.layout.report_cash_entry_payment, tableLayout, false);
        }

        String name = entry.getName() + ":";
        String value = PBLStringUtils.getMoneyString(entry.getValue(), app, true);
        String count = "(" + entry.getPaymentCount() + ")";

        ((TextView) entryView.findViewById(R.id.report_cash_entries_name)).setText(name);
        // Driver rows may wrap. Every other entry name is limited to one line, ending with an
        // ellipsis.
        if(entry.getType() != CashReportEntries.EntriesType.driver) {
            ((TextView) entryView.findViewById(R.id.report_cash_entries_name)).setMaxLines(1);
            ((TextView) entryView.findViewById(R.id.report_cash_entries_name)).setEllipsize(TextUtils.TruncateAt.END);
        }
        ((TextView) entryView.findViewById(R.id.report_cash_entries_value)).setText(value);
        ((TextView) entryView.findViewById(R.id.report_cash_entries_count)).setText(count);

        tableLayout.addView(entryView);
    }

    /**
     * Fired by the 30-second timer from scheduleOldStateChange. It turns only an online report
     * into old and re-enables refresh.
     */
    public void changeStateToOld() {
        if (reportState == CashReportState.online) {
            setReportStatus(CashReportState.old);
            buttonRefresh.setEnabled(true);
        }
    }

    /**
     * The isAdded guard drops results that arrive after the fragment has left its activity.
     */
    @Override
    public void onCheckAPIReachable(boolean reachable) {
        if (isAdded()) {
            // A reachable result ends the attempt with the finish error and sets the state to
            // offline.
            if (reachable) {
                this.showFinishError();
            } else {
                // An unreachable result asks for a sync, starts pollRunnable on the main looper,
                // and shows the progress layout on the finish button until the poll succeeds or
                // gives up.
                getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
                mainHandler.post(pollRunnable);
                initializeProgressLayout(this.view);
                showProgressLayout("", buttonFinishReport);
            }
        }
    }

    /**
     * Counts polls that still found unsynced rows. It is reset when a poll finds none, when
     * polling gives up, and in onDestroyView.
     */
    public int retryCount = 0;

    /**
     * Bound to the main looper, so pollRunnable runs on the UI thread and can touch views.
     * onDestroyView removes its pending posts.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each run counts the unsynced rows. At zero it starts a refresh built with the extra true
     * argument. Otherwise it reposts itself after one second. Trace: the first run makes the count
     * 1 and the tenth makes it 10, each reposting; the eleventh makes it 11 and gives up, for
     * eleven checks over about ten seconds. If getApp() returns null, nothing is reposted and
     * polling stops.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            if (getApp() != null) {
                if (PBLDbUtils.getUnsyncedBeansCount(getTablesToIgnore()) == 0) {
                    retryCount = 0;

                    if (cashReportAsyncTask != null) {
                        cashReportAsyncTask.unsubscribe();
                    }
                    // The previous refresh task is unsubscribed before this one replaces it.
                    cashReportAsyncTask = new CashReportAsyncTask(CashReportAbstractFragment.this, getApp(), true);
                    // Reloads the report from its table by the current id, so stored changes are
                    // picked up.
                    CashReport cashReport = CashReportTableWelroRia.getCashReport(CashReportAbstractFragment.this.cashReport.getId());

                    // Typed values that have not been saved yet are laid over the reloaded copy,
                    // so the refresh works with what the user sees.
                    CashReportAbstractFragment.this.applyInitialValue(cashReport);
                    CashReportAbstractFragment.this.applyCounted(cashReport);
                    CashReportAbstractFragment.this.applyComment(cashReport);

                    cashReportAsyncTask.subscribe(cashReport);
                } else {
                    retryCount++;

                    // retryCount is also reset on the give-up path, so the next attempt gets a
                    // full set of retries.
                    if (retryCount > 10) {
                        retryCount = 0;
                        CashReportAbstractFragment.this.hideProgressLayout(CashReportAbstractFragment.this.buttonFinishReport);
                        showFinishError();
                    } else {
                        // One second between polls, for up to ten reposts.
                        long DELAY_IN_MILLISECONDS = 1 * 1000;
                        mainHandler.postDelayed(pollRunnable, DELAY_IN_MILLISECONDS);
                    }
                }
            }
        }
    };

    /**
     * Replaces the report, hides the loader, clears and redraws the tables and fields, calls the
     * subclass hook, then sets the state. When the state is online, refresh is disabled and the
     * 30-second timer starts. If the refresh came from a finish attempt, the progress layout is
     * hidden and requestFinish runs again, and this time it can pass the online check.
     */
    @Override
    public void onRefreshCompleted(CashReport cashReport, CashReportState state, List<CashReport> openCashierReport, boolean isFinishPressed) {
        // Results that arrive after the fragment left its activity are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }

        this.cashReport = cashReport;
        this.openCashierReport = openCashierReport;

        CashReportAbstractFragment.this.view.findViewById(R.id.payment_list_loader).setVisibility(View.GONE);

        // Tables must be cleared before entries are added again, or rows from the previous refresh
        // would repeat.
        removeAllEntriesView();
        refreshView(false);

        onAsyncTaskFinished();

        this.setReportStatus(state);

        if (state == CashReportState.online) {
            buttonRefresh.setEnabled(false);
            clearCurrentFocus();
            scheduleOldStateChange();
            // After a refresh from a finish attempt, requestFinish can still fall back to the
            // reachability check if new unsynced rows appeared in the meantime.
            if (isFinishPressed) {
                CashReportAbstractFragment.this.hideProgressLayout(buttonFinishReport);
                requestFinish();
            }

        } else {
            buttonRefresh.setEnabled(true);
        }
    }

    /**
     * Like the success branch of pollRunnable, but it builds the task without the extra argument.
     * If getApp() returns null, nothing happens.
     */
    public void refreshCashReport() {
        if (getApp() != null) {
            if (cashReportAsyncTask != null) {
                cashReportAsyncTask.unsubscribe();
            }
            cashReportAsyncTask = new CashReportAsyncTask(this, getApp());
            // Reloads the stored report by id so the refresh starts from stored data, with the
            // unsaved edits laid over it.
            CashReport cashReport = CashReportTableWelroRia.getCashReport(CashReportAbstractFragment.this.cashReport.getId());

            applyInitialValue(cashReport);
            applyCounted(cashReport);
            applyComment(cashReport);

            cashReportAsyncTask.subscribe(cashReport);
        }
    }

    /**
     * doCalc recomputes the report's figures before any are read. When called from the text
     * watchers (isEditChanged true), the header and the order statistics are skipped, and only the
     * final-state, delivery, paid-in, paid-out and discount-increase fields are redrawn.
     */
    public void refreshView(boolean isEditChanged) {

        CashReportAsyncTask.doCalc(cashReport);

        if (!isEditChanged) {
            if (cashReport.getType() == CashReport.CashReportType.cashier) {
                textViewName.setText(cashReport.getCashierName());
                textViewNameTitle.setText(getString(R.string.report_cash_general_cashier_label));
                textViewTitle.setText(getString(R.string.reports_dialog_fragment_cashier_details));
            } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
                textViewName.setText(String.valueOf(cashReport.getTerminalId()));
            } else if (cashReport.getType() == CashReport.CashReportType.shift) {
                textViewName.setText(app.getCurrentLocation().getName());
                textViewNameTitle.setText(getString(R.string.report_cash_general_tablet_location));
                textViewTitle.setText(getString(R.string.reports_dialog_fragment_shift_details));
            }
            else if (cashReport.getType() == CashReport.CashReportType.driver) {
                textViewName.setText(cashReport.getCashierName());
                textViewNameTitle.setText(getString(R.string.report_cash_general_driver_label));
                textViewTitle.setText(getString(R.string.reports_dialog_fragment_driver_details));
            }
            else if (cashReport.getType() == CashReport.CashReportType.driver_shift) {
                textViewName.setText(app.getCurrentLocation().getName());
                textViewNameTitle.setText(getString(R.string.report_cash_general_tablet_location));
                textViewTitle.setText(getString(R.string.reports_dialog_fragment_driver_shift_details));
            }

            // The fields below are null-checked because subclass layouts may leave them out. The
            // final-state fields further down are not checked and must exist.
            textViewStartTime.setText(PBLStringUtils.getDateTimeString(cashReport.getStartsAt()));
            if (textViewOrdersCount != null) {
                textViewOrdersCount.setText(String.valueOf(cashReport.getOrdersCount()));
            }
            if (textViewOpenOrdersCount != null) {
                textViewOpenOrdersCount.setText(String.valueOf(cashReport.getOpenOrdersCount()));
            }
            if (textViewOpenOrdersPrice != null) {
                textViewOpenOrdersPrice.setText(PBLStringUtils.getMoneyString(cashReport.getOpenOrderPrice(), app, true));
            }
            if (textViewGuestCount != null) {
                textViewGuestCount.setText(String.valueOf(cashReport.getGuestsCounts()));
            }
            if (textViewAveragePrice != null) {
                textViewAveragePrice.setText(PBLStringUtils.getMoneyString(cashReport.getAveragePrice(), app, true));
            }
            if (textViewAveragePricePerGuest != null) {
                textViewAveragePricePerGuest.setText(PBLStringUtils.getMoneyString(cashReport.getAveragePricePerGuest(), app, true));
            }

            if (textViewTakings != null) {
                textViewTakings.setText(PBLStringUtils.getMoneyString(cashReport.getIncome(), app, true));
            }
        }


        // final state panels
        textViewPaymentsCount.setText(String.valueOf(cashReport.getPaymentsCount()));
        textViewPaymentsCardCount.setText(String.valueOf(cashReport.getCreditCardCount()));

        textViewFinalState.setText(PBLStringUtils.getMoneyString(cashReport.getFinalValue(), app, true));
        textViewSumTotal.setText(PBLStringUtils.getMoneyString(cashReport.getFinalValueTotal(), app, true));
        textViewCreditCard.setText(PBLStringUtils.getMoneyString(cashReport.getCreditCardValue(), app, true));

        textViewDeliveryCount.setText(String.valueOf(cashReport.getDeliveryCount()));
        textViewDeliverySum.setText(PBLStringUtils.getMoneyString(cashReport.getDeliverySum(), getApp(), true));

        setKPAndKW();

        // The discount-increase total is shown negated, so a total of 5.0 is formatted as -5.0.
        // The row is only ever made visible here and is never hidden again.
        if (cashReport.getDiscountIncreaseCount() > 0) {
            textViewDiscountIncreaseTotal.setText(PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * -1.0, app, true));
            textViewDiscountIncreaseCount.setText("(" + cashReport.getDiscountIncreaseCount() + ")");
            view.findViewById(R.id.tableRow_discounts_increase).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textView_reports_discounts_increase_title).setVisibility(View.VISIBLE);
            if (getBistroActivity().isTm()) {
                view.findViewById(R.id.increase_divider).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Removes rows only. The visibility set by an earlier addCashReportEntries stays as it was.
     */
    public void removeAllEntriesView() {
        tableLayoutCashEntries.removeAllViews();
        tableLayoutNonCashEntries.removeAllViews();
        tableLayoutRefundEntries.removeAllViews();
        tableLayoutDepositEntries.removeAllViews();
        tableLayoutInternalEntries.removeAllViews();
        tableLayoutPaidDepositEntries.removeAllViews();
        tableLayoutTipEntries.removeAllViews();
        tableLayoutDiscountEntries.removeAllViews();
        tableLayoutDriverOrdersEntries.removeAllViews();
        tableLayoutRefundableDepositEntries.removeAllViews();
        tableLayoutRefundRefundableDepositEntries.removeAllViews();
        tableLayoutFiscalEntries.removeAllViews();
    }

    /**
     * Needs all three edit texts to be non-null. Each watcher updates cashReport only while it is
     * not finished, then redraws with refreshView(true). A setText call made after the listeners
     * are attached also fires them.
     */
    public void setEditTextsListeners() {

        EditTextInitialState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An unparsable value, such as "" or ".", becomes 0.0 here. applyInitialValue
                // would keep the old value instead.
                if (cashReport != null && !cashReport.isFinished()) {

                    try {
                        double value = Double.parseDouble(s.toString().replace(",", "."));
                        cashReport.setInitialValue(value);
                    } catch (NumberFormatException e) {
                        Log.e(CashReportAbstractFragment.class.getSimpleName(), "NumberFormatException");
                        cashReport.setInitialValue(0.0);
                    }

                    refreshView(true);
                }
            }
        });

        EditTextCounted.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rules as the initial-amount watcher: a failed parse stores 0.0 and the
                // totals are redrawn.
                if (cashReport != null && !cashReport.isFinished()) {

                    try {
                        double countedDouble = Double.parseDouble(s.toString().replace(",", "."));
                        cashReport.setCounted(countedDouble);
                    } catch (NumberFormatException e) {
                        Log.e(CashReportAbstractFragment.class.getSimpleName(), "NumberFormatException");
                        cashReport.setCounted(0.0);
                    }

                    refreshView(true);
                }
            }
        });

        EditTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comment is stored as typed, with no parsing. The redraw keeps the screen in
                // step with the report object.
                if (cashReport != null && !cashReport.isFinished()) {

                    String string = s.toString();
                    cashReport.setComment(string);

                    refreshView(true);
                }
            }
        });

        // The focus listeners clear a zero-valued field when it gains focus; see
        // onInitialStateFocusChanged.
        EditTextInitialState.setOnFocusChangeListener((v, hasFocus) -> onInitialStateFocusChanged(v, hasFocus));
        EditTextCounted.setOnFocusChangeListener((v, hasFocus) -> onCountedFocusChanged(v, hasFocus));

    }

    /**
     * input is the string PBLStringUtils.generateInput builds from the edit arguments, and it must
     * match the whole pattern: up to 7 digits, then optionally a comma or dot and up to 2
     * decimals. For example, "1234.5" passes, while "1.234" and "12345678" are rejected. Returning
     * "" refuses the typed text; returning output accepts it.
     */
    public final InputFilter initialAmountFilter = (source, start, end, dest, dstart, dend) -> {
        String input = PBLStringUtils.generateInput(source, start, end, dest, dstart, dend);
        Pattern mPattern = Pattern.compile("(\\d{0,7})((,|\\.)\\d{0,2})?");

        CharSequence output = source.toString();
        // When input starts with a separator, such as ".5", a "0" is put before the typed source
        // and input is rebuilt, so it can match as "0.5".
        if(input.matches("([.,]\\d{0,2})")) {
            output = "0" + String.valueOf(source);
            input = PBLStringUtils.generateInput(output, start, end, dest, dstart, dend);
        }

        Matcher matcher = mPattern.matcher(input);
        if (!matcher.matches()) {
            return "";
        }
        return output;
    };

    /**
     * The same as initialAmountFilter, except that up to 8 whole digits are allowed, so
     * "12345678.99" passes here but would be rejected for the opening amount.
     */
    public final InputFilter countedAmountFilter = (source, start, end, dest, dstart, dend) -> {
        String input = PBLStringUtils.generateInput(source, start, end, dest, dstart, dend);
        Pattern mPattern = Pattern.compile("(\\d{0,8})((,|\\.)\\d{0,2})?");

        CharSequence output = source.toString();
        if(input.matches("([.,]\\d{0,2})")) {
            output = "0" + String.valueOf(source);
            input = PBLStringUtils.generateInput(output, start, end, dest, dstart, dend);
        }

        Matcher matcher = mPattern.matcher(input);
        if (!matcher.matches()) {
            return "";
        }
        return output;
    };

    /**
     * Shows the paid-in and paid-out totals as money and their counts in parentheses, such as
     * "(2)".
     */
    public void setKPAndKW() {
        textViewKP.setText(PBLStringUtils.getMoneyString(cashReport.getPaidIn(), app, true));
        textViewKW.setText(PBLStringUtils.getMoneyString(cashReport.getPaidOut(), app, true));
        textViewKWCount.setText("(" + cashReport.getPaidOutCount() + ")");
        textViewKPCount.setText("(" + cashReport.getPaidInCount() + ")");
    }

    /**
     * The field is updated even when the fragment is detached, so requestFinish sees the latest
     * state. Only the label, its tm-mode colour and the refresh button depend on being attached.
     */
    public void setReportStatus(CashReportState status) {
        reportState = status;
        if (isAdded() && getBistroActivity() != null) {
            if (status == CashReportState.offline) {
                textViewReportState.setText(R.string.report_cash_status_offline);

                if (getBistroActivity().isTm()) {
                    textViewReportState.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.emenu_gray));
                }

                // Offline and old states allow a manual refresh. Online disables it until
                // changeStateToOld runs.
                buttonRefresh.setEnabled(true);

            } else if (status == CashReportState.old) {
                textViewReportState.setText(R.string.report_cash_status_old);

                if (getBistroActivity().isTm()) {
                    textViewReportState.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.tm_settings_raport_refresh));
                }

                buttonRefresh.setEnabled(true);

            } else if (status == CashReportState.online) {
                textViewReportState.setText(R.string.report_cash_status_online);

                if (getBistroActivity().isTm()) {
                    textViewReportState.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.emenu_gray));
                }

                buttonRefresh.setEnabled(false);

                clearCurrentFocus();
            }
        }
    }

    /**
     * The error shows only when app is set. Setting the state to offline also re-enables refresh.
     */
    public final void showFinishError() {
        if (app != null) {
            setReportStatus(CashReportState.offline);
            app.showToast(R.string.report_cash_finish_error, 2);
        }
    }

    /*
     * check permission and finish cash report
     */
    public final void finishWithPermissionCheck() {
        // With open orders, the close_with_open_orders permission is asked first. If that one is
        // not required, close_cash_report is checked instead, and if neither applies the report
        // finishes directly. At most one pattern screen is shown.
        if (cashReport.getOpenOrdersCount() > 0) {
            if (shouldAskForPermission("close_with_open_orders", "CashReport", cashReport.getType().name())) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this.getBistroActivity(), getString(R.string.pattern_operation_close_cash_report_with_open_orders), null, "close_with_open_orders", "CashReport", cashReport.getType().name()), LockPatternActivity.class, intent -> {
                    onOpenOrdersPatternResult(intent);
                });
            } else if (shouldAskForPermission("close_cash_report", "CashReport", cashReport.getType().name())) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this.getBistroActivity(), getString(R.string.pattern_operation_cash_report_close), null, "close_cash_report", "CashReport", cashReport.getType().name()), LockPatternActivity.class, intent -> {
                    onClosePatternResult(intent);
                });
            } else {
                onFinishButtonClicked();
            }
        } else {
            // Without open orders only close_cash_report can require a pattern. Each pattern
            // result ends in onFinishButtonClicked.
            if (shouldAskForPermission("close_cash_report", "CashReport", cashReport.getType().name())) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this.getBistroActivity(), getString(R.string.pattern_operation_cash_report_close), null, "close_cash_report", "CashReport", cashReport.getType().name()), LockPatternActivity.class, intent -> {
                    onCloseReportPatternResult(intent);
                });
            } else {
                onFinishButtonClicked();
            }
        }
    }

}
