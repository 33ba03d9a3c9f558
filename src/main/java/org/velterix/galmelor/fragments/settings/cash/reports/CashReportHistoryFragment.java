/*
 * Shows one stored cash report in a settings screen. onCreateView reads the report from the
 * fragment arguments and refreshes it. initViews then inflates a tm or standard layout, and
 * refreshView fills the header and totals and sorts each report entry into a table by its type.
 * The refresh button starts a CashReportAsyncTask that calls back onRefreshCompleted, which clears
 * the entry tables, rebuilds the view from the new report and, when the state is online, persists
 * it and schedules a switch to the old state. The fields cashReport, inflater, container and view
 * are shared by all the fill methods and must be set, in that order, before initViews runs.
 * Sections whose module is disabled for the current location, or that do not apply to driver
 * reports, are hidden.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.reports.OnCashReportRefreshed;
import com.galmelor.poslib.tasks.reports.CashReportAsyncTask;
import com.galmelor.poslib.tasks.reports.CashReportState;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.welroria.generated.CashReportEntriesTableWelroRia;
import org.welroria.generated.CashReportTableWelroRia;

/**
 * Implements OnCashReportRefreshed so that a CashReportAsyncTask can hand its result back to
 * onRefreshCompleted; the report shown is whatever cashReport holds at the time refreshView runs.
 */
public class CashReportHistoryFragment extends AbstractSettingsFragment implements Constants, Contract.TerminalPermission, OnCashReportRefreshed {
    protected TextView textViewGuestCount;
    protected TextView textViewTitle;
    protected TextView textViewName;
    protected TextView textViewNameTitle;
    protected TextView textViewStartTime;
    protected TextView textViewEndTime;
    protected TextView textViewFinalState;
    protected TextView textViewCreditCard;
    protected TextView textViewSumTotal;
    protected TextView textViewOrdersCount;
    protected TextView textViewOpenOrdersCount;
    protected TextView textViewOpenOrdersPrice;
    protected TextView textViewPaymentsCount;
    protected TextView textViewPaymentsCardCount;
    protected TextView textViewDeliveryCount;
    protected TextView textViewDeliverySum;
    protected TextView textViewTakings;
    protected TextView textViewKW;
    protected TextView textViewKP;
    protected TextView textViewKPCount;
    protected TextView textViewKWCount;
    protected TextView textViewCount;
    protected TextView textViewInitialState;
    protected TextView textViewComment;
    protected TextView textViewReportCashStartCashLabel;
    protected TextView textViewDriverOrdersLabel;
    /**
     * Kept from onCreateView so that initViews, addEntriesView and addEmptyRow can inflate rows
     * later with the same inflater and parent.
     */
    protected ViewGroup container;
    protected LayoutInflater inflater;
    /**
     * First taken from the fragment arguments, then replaced by each refresh result; every fill
     * method reads this field rather than taking a parameter.
     */
    protected CashReport cashReport;
    /**
     * Root of the inflated layout, assigned in initViews; every section lookup by id goes through
     * it, so it must exist before refreshView or addCashReportEntries run.
     */
    protected View view;
    protected TableLayout tableLayoutCashEntries;
    protected TableLayout tableLayoutNonCashEntries;
    protected TableLayout tableLayoutInternalEntries;
    protected TableLayout tableLayoutRefundEntries;
    protected TableLayout tableLayoutDepositEntries;
    protected TableLayout tableLayoutPaidDepositEntries;
    protected TableLayout tableLayoutTipEntries;
    protected TableLayout tableLayoutDiscountEntries;
    protected TableRow tableRowReportCashCountBlock;
    protected TableLayout tableLayoutRefundableDepositEntries;
    protected TableLayout tableLayoutRefundRefundableDepositEntries;
    protected TableLayout tableLayoutDriverOrdersEntries;
    protected TextView textViewAveragePrice;
    protected TextView textViewAveragePricePerGuest;
    protected TableRow tableRowReportCashCommentBlock;
    protected TextView textViewEmptyView;
    protected TextView textViewDiscountIncreaseTotal;
    protected TextView textViewDiscountIncreaseLabel;
    protected TextView textViewDiscountIncreaseCount;
    protected TextView textViewEndCashier;
    protected TextView textViewEndCashierLabel;
    protected TableLayout tableLayoutPrintoutEntries;

    protected ImageButton buttonRefresh;
    /**
     * The task whose result is awaited. refresh replaces it and onDestroyView unsubscribes it, so
     * at most one task is subscribed through this field at a time.
     */
    public CashReportAsyncTask asyncTask;





    /**
     * Walks the report entries and appends a row to the table that matches each entry's type, then
     * decides, section by section, whether to add a placeholder row or hide the section. One flag
     * per table records whether it got at least one row. For example, an active payment_method
     * entry with a receipt type other than cash or none and a count of 3 goes to the non-cash
     * table, so that table gets no placeholder. Nothing in this class sets the deposit, tip or
     * refundable-deposit sections back to VISIBLE, so a section hidden here stays hidden for the
     * life of this view.
     */
    private void addCashReportEntries() {
        boolean isPaymentMethodAdded = false;
        boolean isRefundMethodAdded = false;
        boolean isInternalMethodAdded = false;
        boolean isDiscountAdded = false;
        boolean isDepositAdded = false;
        boolean isPaidDepositAdded = false;
        boolean isTipAdded = false;
        boolean isRefundableDepositAdded = false;
        boolean isRefundRefundableDepositAdded = false;
        boolean isDriverAdded = false;
        boolean isPrintoutAdded = false;
        for (CashReportEntries cashReportEntry : cashReport.getEntriesToIterate()) {
            // Entries with a zero or negative payment count, or that are inactive, are skipped
            // entirely, so they count toward neither a table nor its flag.
            if (cashReportEntry.getPaymentCount() > 0 && cashReportEntry.isActive()) {
                if (cashReportEntry.getType() == CashReportEntries.EntriesType.refund_method) {
                    addEntriesView(cashReportEntry, tableLayoutRefundEntries);
                    isRefundMethodAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.payment_method) {
                    // The deposit check comes before the receipt type, so a deposit payment goes
                    // to the paid deposits table even when it was paid in cash.
                    if (cashReportEntry.isDeposit()) {
                        addEntriesView(cashReportEntry, tableLayoutPaidDepositEntries);
                        isPaidDepositAdded = true;
                    } else if (cashReportEntry.getReceiptType() == PaymentType.cash) {
                        addEntriesView(cashReportEntry, tableLayoutCashEntries);
                    } else {
                        if (cashReportEntry.getReceiptType() != PaymentType.none) {
                            addEntriesView(cashReportEntry, tableLayoutNonCashEntries);
                            isPaymentMethodAdded = true;
                        } else {
                            addEntriesView(cashReportEntry, tableLayoutInternalEntries);
                            isInternalMethodAdded = true;
                        }
                    }
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.deposit_method) {
                    addEntriesView(cashReportEntry, tableLayoutDepositEntries);
                    isDepositAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.tip_method) {
                    addEntriesView(cashReportEntry, tableLayoutTipEntries);
                    isTipAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.discount_type) {
                    addEntriesView(cashReportEntry, tableLayoutDiscountEntries);
                    isDiscountAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.driver) {
                    addEntriesView(cashReportEntry, tableLayoutDriverOrdersEntries);
                    isDriverAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                    addEntriesView(cashReportEntry, tableLayoutRefundableDepositEntries);
                    isRefundableDepositAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                    addEntriesView(cashReportEntry, tableLayoutRefundRefundableDepositEntries);
                    isRefundRefundableDepositAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment) {
                    addEntriesView(cashReportEntry, tableLayoutInternalEntries);
                    isInternalMethodAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) {
                    addEntriesView(cashReportEntry, tableLayoutInternalEntries);
                    isInternalMethodAdded = true;
                } else if (cashReportEntry.getType() == CashReportEntries.EntriesType.printout) {
                    addEntriesView(cashReportEntry, tableLayoutPrintoutEntries);
                    isPrintoutAdded = true;
                }
            }
        }

        // These tables are always shown, so an empty one gets a single "none" row instead of being
        // left blank.
        if (!isPaymentMethodAdded) {
            addEmptyRow(tableLayoutNonCashEntries);
        }
        if (!isRefundMethodAdded) {
            addEmptyRow(tableLayoutRefundEntries);
        }
        if (!isInternalMethodAdded) {
            addEmptyRow(tableLayoutInternalEntries);
        }
        if (!isDiscountAdded) {
            addEmptyRow(tableLayoutDiscountEntries);
        }
        // Deposits are hidden, together with their title, when no row was added or the deposits
        // module is off for the current location; they never get a placeholder.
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
        // Refundable deposits are hidden for driver and driver_shift reports, or when the module
        // is off; otherwise an empty table gets a placeholder. The refund table below uses the
        // same condition.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation()) || cashReport.getType() == CashReport.CashReportType.driver_shift || cashReport.getType() == CashReport.CashReportType.driver) {
            view.findViewById(R.id.textView_reports_refundable_deposit_title).setVisibility(View.GONE);
            tableLayoutRefundableDepositEntries.setVisibility(View.GONE);
        } else if (!isRefundableDepositAdded) {
            addEmptyRow(tableLayoutRefundableDepositEntries);
        }

        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation()) || cashReport.getType() == CashReport.CashReportType.driver_shift || cashReport.getType() == CashReport.CashReportType.driver) {
            view.findViewById(R.id.textView_reports_refund_refundable_deposit_title).setVisibility(View.GONE);
            tableLayoutRefundRefundableDepositEntries.setVisibility(View.GONE);
        } else if (!isRefundRefundableDepositAdded) {
            addEmptyRow(tableLayoutRefundRefundableDepositEntries);
        }
        if (!isPrintoutAdded) {
            addEmptyRow(tableLayoutPrintoutEntries);
        }
        // The driver orders section and the delivery count and sum rows appear only when the
        // location's cashier includes drivers, at least one driver entry was added, delivery
        // settlement is enabled and the report is not a driver shift. Both branches set visibility
        // explicitly because refreshView can run again on the same view after a refresh.
        if (getApp().getCurrentLocation().isCashierIncludesDriver() && isDriverAdded && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation()) && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            textViewDriverOrdersLabel.setVisibility(View.VISIBLE);
            tableLayoutDriverOrdersEntries.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_delivery_count).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_delivery_sum).setVisibility(View.VISIBLE);
        } else {
            textViewDriverOrdersLabel.setVisibility(View.GONE);
            tableLayoutDriverOrdersEntries.setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_count).setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_sum).setVisibility(View.GONE);
        }
    }

    /**
     * Appends a single placeholder row built from the same row layout that addEntriesView uses, so
     * empty and filled tables line up. The standard layout puts the "none" string in both the name
     * and value cells. The tm layout leaves the name blank and shows "none" in grey italic in the
     * value cell. The count cell keeps whatever the layout defines.
     */
    private void addEmptyRow(TableLayout tableLayout) {
        // This local shadows the field view; here it is the new row, not the fragment root.
        View view;
        boolean isTm = getBistroActivity().isTm();
        // Inflating with attachToRoot false returns the row itself, which takes the parent's
        // layout params, and addView below attaches it.
        view = inflater.inflate(isTm ? R.layout.report_cash_entry_payment_tm : R.layout.report_cash_entry_payment, tableLayout, false);
        if (!isTm) {
            ((TextView) view.findViewById(R.id.report_cash_entries_name)).setText(getString(R.string.customize_order_item_mealtype_none));
            ((TextView) view.findViewById(R.id.report_cash_entries_value)).setText(getString(R.string.customize_order_item_mealtype_none));
        } else {
            ((TextView) view.findViewById(R.id.report_cash_entries_name)).setText("");
            ((TextView) view.findViewById(R.id.report_cash_entries_value)).setText(getString(R.string.customize_order_item_mealtype_none));
            ((TextView) view.findViewById(R.id.report_cash_entries_value)).setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.order_history_label_grey));
            ((TextView) view.findViewById(R.id.report_cash_entries_value)).setTypeface(null, Typeface.ITALIC);
        }
        tableLayout.addView(view);
    }

    /**
     * Builds one entry row: the name followed by a colon, the value formatted by
     * PBLStringUtils.getMoneyString, and the payment count in parentheses. For an entry named X
     * with a count of 4, the cells read "X:", the money string and "(4)". Names of driver entries
     * may wrap; all other names are limited to one line and ellipsized at the end.
     */
    private void addEntriesView(CashReportEntries entries, TableLayout tableLayout) {
        View rowView = inflater.inflate(getBistroActivity().isTm() ? R.layout.report_cash_entry_payment_tm : R.layout.report_cash_entry_payment, tableLayout, false);
        String entryName = entries.getName() + ":";
        String value = PBLStringUtils.getMoneyString(entries.getValue(), getApp(), true);
        String count = "(" + entries.getPaymentCount() + ")";
        ((TextView) rowView.findViewById(R.id.report_cash_entries_name)).setText(entryName);
        if (entries.getType() != CashReportEntries.EntriesType.driver) {
            ((TextView) rowView.findViewById(R.id.report_cash_entries_name)).setMaxLines(1);
            ((TextView) rowView.findViewById(R.id.report_cash_entries_name)).setEllipsize(TextUtils.TruncateAt.END);
        }
        ((TextView) rowView.findViewById(R.id.report_cash_entries_value)).setText(value);
        ((TextView) rowView.findViewById(R.id.report_cash_entries_count)).setText(count);
        tableLayout.addView(rowView);
    }

    /**
     * Inflates the root layout into the saved container without attaching it, because onCreateView
     * returns it to the framework. It then looks up every section view, hides the sections whose
     * module is disabled, and fills everything through refreshView. It relies on inflater,
     * container and cashReport being set already.
     */
    private void initViews() {
        view = inflater.inflate(getViewId(), container, false);
        textViewTitle = view.findViewById(R.id.textview_setting_title);
        textViewName = view.findViewById(R.id.report_cash_name);
        textViewNameTitle = view.findViewById(R.id.report_cash_name_title);
        textViewStartTime = view.findViewById(R.id.report_cash_start_time);
        textViewEndTime = view.findViewById(R.id.report_cash_end_time);
        textViewFinalState = view.findViewById(R.id.report_cash_final_state);
        textViewCreditCard = view.findViewById(R.id.report_credit_card_final_state);
        textViewSumTotal = view.findViewById(R.id.report_cash_final_state_total);
        textViewOrdersCount = view.findViewById(R.id.report_cash_orders_count);
        textViewPaymentsCount = view.findViewById(R.id.report_cash_payments_count);
        textViewPaymentsCardCount = view.findViewById(R.id.report_card_payments_count);
        textViewDeliveryCount = view.findViewById(R.id.report_delivery_count);
        textViewDeliverySum = view.findViewById(R.id.report_delivery_sum);
        textViewTakings = view.findViewById(R.id.report_cash_takings);
        textViewKW = view.findViewById(R.id.report_cash_kw);
        textViewKP = view.findViewById(R.id.report_cash_kp);
        textViewKPCount = view.findViewById(R.id.report_cash_kp_count);
        textViewKWCount = view.findViewById(R.id.report_cash_kw_count);
        textViewCount = view.findViewById(R.id.report_cash_count);
        textViewInitialState = view.findViewById(R.id.report_cash_startcash);
        textViewComment = view.findViewById(R.id.report_cash_comment);
        tableLayoutCashEntries = view.findViewById(R.id.report_cash_entries_layout);
        tableLayoutNonCashEntries = view.findViewById(R.id.report_non_cash_entries_layout);
        tableLayoutRefundEntries = view.findViewById(R.id.report_refund_entries_layout);
        tableLayoutInternalEntries = view.findViewById(R.id.report_internal_entries_layout);
        textViewReportCashStartCashLabel = view.findViewById(R.id.report_cash_startcash_label);
        tableRowReportCashCountBlock = view.findViewById(R.id.report_cash_count_block);
        tableRowReportCashCommentBlock = view.findViewById(R.id.report_cash_comment_block);
        textViewEmptyView = view.findViewById(R.id.empty_view);
        textViewDiscountIncreaseTotal = view.findViewById(R.id.report_cash_discounts_increase_total);
        textViewDiscountIncreaseCount = view.findViewById(R.id.report_cash_discounts_increase_count);
        textViewDiscountIncreaseLabel = view.findViewById(R.id.report_cash_discounts_increase_label);
        tableLayoutDepositEntries = view.findViewById(R.id.report_deposit_entries_layout);
        tableLayoutPrintoutEntries = view.findViewById(R.id.fiscal_report_entries_layout);
        tableLayoutPaidDepositEntries = view.findViewById(R.id.report_paid_deposit_entries_layout);
        tableLayoutDiscountEntries = view.findViewById(R.id.report_discount_entries_layout);
        tableLayoutDriverOrdersEntries = view.findViewById(R.id.report_driver_orders_entries_layout);
        tableLayoutTipEntries = view.findViewById(R.id.report_tips_entries_layout);
        tableLayoutRefundableDepositEntries = view.findViewById(R.id.report_refundable_deposit_entries_layout);
        tableLayoutRefundRefundableDepositEntries = view.findViewById(R.id.report_refund_refundable_deposit_entries_layout);
        textViewOpenOrdersCount = view.findViewById(R.id.report_cash_open_orders_count);
        textViewOpenOrdersPrice = view.findViewById(R.id.report_cash_open_orders_price);
        textViewGuestCount = view.findViewById(R.id.report_cash_guests_count);
        textViewAveragePrice = view.findViewById(R.id.report_cash_average_price);
        textViewAveragePricePerGuest = view.findViewById(R.id.report_cash_average_price_per_guest);
        textViewDriverOrdersLabel = view.findViewById(R.id.textView_reports_driver_orders_title);
        textViewEndCashier = view.findViewById(R.id.report_cash_end_cashier);
        textViewEndCashierLabel = view.findViewById(R.id.report_cash_end_cashier_label);
        buttonRefresh = view.findViewById(R.id.cash_report_refresh_button);

        // Both open order rows are hidden together when the open_orders module is off; refreshView
        // hides them again for driver reports.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
            view.findViewById(R.id.tableRow_open_orders_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_open_orders_price).setVisibility(View.GONE);
        }

        // This is done once here, and addCashReportEntries repeats the same module check when it
        // decides whether a deposit or tip section has rows.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation())) {
            tableLayoutDepositEntries.setVisibility(View.GONE);
            tableLayoutPaidDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_deposites_title).setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_paid_deposites_title).setVisibility(View.GONE);
        }
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, getApp().getCurrentLocation())) {
            tableLayoutTipEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_tips_title).setVisibility(View.GONE);
        }

        // refreshView reads the report and also calls addCashReportEntries, so the view is
        // complete after this call.
        refreshView();
    }

    /**
     * Picks the tm layout when the activity is in tm mode; addEmptyRow and addEntriesView make the
     * same check to choose the matching row layout.
     */
    private int getViewId() {
        if (getBistroActivity().isTm()) {
            return R.layout.fragment_tm_settings_cash_report_history;
        }
        return R.layout.fragment_settings_cash_report_history;
    }

    /**
     * Posts changeStateToOld on the activity's handler 30000 ms, which is 30 seconds, after an
     * online refresh. setReportStatus checks isAdded, so the callback does nothing if it runs
     * after the fragment is detached.
     */
    private void scheduleChangeToOld() {
        getBistroActivity().getHandler().postDelayed(this::changeStateToOld, 30000L);
    }

    /**
     * Stores the report as a Serializable under "bundle_object1", the same key that onCreateView
     * reads back.
     */
    public static CashReportHistoryFragment newInstance(CashReport cashReport) {

        Bundle args = new Bundle();
        CashReportHistoryFragment fragment = new CashReportHistoryFragment();
        args.putSerializable("bundle_object1", cashReport);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets the header by report type. Cashier and driver reports show the cashier name, tablet
     * reports the terminal id, and shift and driver_shift reports the current location name. It
     * then writes all common totals, discount-increase data, entry tables and the closing user.
     * Driver and driver_shift reports hide the same set of sections: discounts, deposits, tips,
     * payments count, open orders, guests, average per guest and delivery.
     */
    private void refreshView() {
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            textViewName.setText(cashReport.getCashierName());
            textViewNameTitle.setText(getString(R.string.report_cash_general_cashier_label));
            textViewTitle.setText(getString(R.string.reports_dialog_fragment_cashier_details));
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            // The tablet branch changes only the name, so the name label and title keep the text
            // the layout defines.
            textViewName.setText(String.valueOf(cashReport.getTerminalId()));
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            textViewName.setText(getApp().getCurrentLocation().getName());
            textViewNameTitle.setText(getString(R.string.report_cash_general_tablet_location));
            textViewTitle.setText(getString(R.string.reports_dialog_fragment_shift_details));
        } else if (cashReport.getType() == CashReport.CashReportType.driver_shift) {
            textViewName.setText(getApp().getCurrentLocation().getName());
            textViewNameTitle.setText(getString(R.string.report_cash_general_tablet_location));
            textViewTitle.setText(getString(R.string.reports_dialog_fragment_driver_shift_details));
            view.findViewById(R.id.textView_reports_discounts_title).setVisibility(View.GONE);
            tableLayoutDiscountEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_discounts_increase_title).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_discounts_increase).setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_deposites_title).setVisibility(View.GONE);
            tableLayoutDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_paid_deposites_title).setVisibility(View.GONE);
            tableLayoutPaidDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_tips_title).setVisibility(View.GONE);
            tableLayoutTipEntries.setVisibility(View.GONE);
            view.findViewById(R.id.layout_payments_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_open_orders_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_open_orders_price).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_guests_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_average_per_guest).setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_count).setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_sum).setVisibility(View.GONE);
        } else if (cashReport.getType() == CashReport.CashReportType.driver) {
            textViewName.setText(cashReport.getCashierName());
            textViewNameTitle.setText(getString(R.string.report_cash_general_driver_label));
            textViewTitle.setText(getString(R.string.reports_dialog_fragment_driver_details));
            view.findViewById(R.id.textView_reports_discounts_title).setVisibility(View.GONE);
            tableLayoutDiscountEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_discounts_increase_title).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_discounts_increase).setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_deposites_title).setVisibility(View.GONE);
            tableLayoutDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_paid_deposites_title).setVisibility(View.GONE);
            tableLayoutPaidDepositEntries.setVisibility(View.GONE);
            view.findViewById(R.id.textView_reports_tips_title).setVisibility(View.GONE);
            tableLayoutTipEntries.setVisibility(View.GONE);
            view.findViewById(R.id.layout_payments_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_open_orders_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_open_orders_price).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_guests_count).setVisibility(View.GONE);
            view.findViewById(R.id.tableRow_average_per_guest).setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_count).setVisibility(View.GONE);
            view.findViewById(R.id.layout_delivery_sum).setVisibility(View.GONE);
        }
        textViewStartTime.setText(PBLStringUtils.getDateTimeString(cashReport.getStartsAt()));
        textViewEndTime.setText(PBLStringUtils.getDateTimeString(cashReport.getEndsAt()));
        textViewOrdersCount.setText(String.valueOf(cashReport.getOrdersCount()));
        textViewOpenOrdersCount.setText(String.valueOf(cashReport.getOpenOrdersCount()));
        textViewOpenOrdersPrice.setText(PBLStringUtils.getMoneyString(cashReport.getOpenOrderPrice(), getApp(), true));
        textViewTakings.setText(PBLStringUtils.getMoneyString(cashReport.getIncome(), getApp(), true));
        textViewGuestCount.setText(String.valueOf(cashReport.getGuestsCounts()));
        textViewAveragePrice.setText(PBLStringUtils.getMoneyString(cashReport.getAveragePrice(), getApp(), true));
        textViewAveragePricePerGuest.setText(PBLStringUtils.getMoneyString(cashReport.getAveragePricePerGuest(), getApp(), true));
        textViewPaymentsCount.setText(String.valueOf(cashReport.getPaymentsCount()));
        textViewPaymentsCardCount.setText(String.valueOf(cashReport.getCreditCardCount()));
        textViewDeliveryCount.setText(String.valueOf(cashReport.getDeliveryCount()));
        textViewDeliverySum.setText(PBLStringUtils.getMoneyString(cashReport.getDeliverySum(), getApp(), true));
        // Shift reports hide the comment and its block, while counted and initial values are
        // filled for every type. findViewById gives null when the inflated layout has no
        // empty_view, so the null check guards that case.
        if (CashReport.CashReportType.shift.equals(cashReport.getType())) {
            textViewComment.setVisibility(View.GONE);
            textViewCount.setText(PBLStringUtils.getMoneyString(cashReport.getCounted(), getApp(), true));
            textViewInitialState.setText(PBLStringUtils.getMoneyString(cashReport.getInitialValue(), getApp(), true));
            tableRowReportCashCommentBlock.setVisibility(View.GONE);
            if (textViewEmptyView != null) {
                textViewEmptyView.setVisibility(View.GONE);
            }
        } else {
            textViewComment.setText(cashReport.getComment());
            textViewCount.setText(PBLStringUtils.getMoneyString(cashReport.getCounted(), getApp(), true));
            textViewInitialState.setText(PBLStringUtils.getMoneyString(cashReport.getInitialValue(), getApp(), true));
        }
        // A positive count shows the total negated before formatting, so a total of 5.0 is shown
        // as the money string for -5.0, with the count in parentheses. A zero count shows "none":
        // the tm layout blanks the label and greys the total, and the standard layout puts "none"
        // in both.
        if (cashReport.getDiscountIncreaseCount() > 0) {
            textViewDiscountIncreaseTotal.setText(PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * -1.0, getApp(), true));
            textViewDiscountIncreaseCount.setText("(" + cashReport.getDiscountIncreaseCount() + ")");
        } else {
            if (getBistroActivity().isTm()) {
                textViewDiscountIncreaseLabel.setText("");
                textViewDiscountIncreaseTotal.setText(getString(R.string.customize_order_item_mealtype_none));
                textViewDiscountIncreaseTotal.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.order_history_label_grey));
                textViewDiscountIncreaseTotal.setTypeface(null, Typeface.ITALIC);
            } else {
                textViewDiscountIncreaseLabel.setText(getString(R.string.customize_order_item_mealtype_none));
                textViewDiscountIncreaseTotal.setText(getString(R.string.customize_order_item_mealtype_none));
            }
        }
        textViewCreditCard.setText(PBLStringUtils.getMoneyString(cashReport.getCreditCardValue(), getApp(), true));
        textViewFinalState.setText(PBLStringUtils.getMoneyString(cashReport.getFinalValue(), getApp(), true));
        textViewSumTotal.setText(PBLStringUtils.getMoneyString(cashReport.getFinalValueTotal(), getApp(), true));
        // Paid-in and paid-out values are set before the entry tables are built; the two calls do
        // not depend on each other.
        setKPAndKW();
        addCashReportEntries();
        // Runs after the type branch above, so a positive count makes the discount-increase row
        // and title visible again even on driver and driver_shift reports that hid them.
        if (cashReport.getDiscountIncreaseCount() > 0) {
            textViewDiscountIncreaseTotal.setText(PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * -1.0, getApp(), true));
            textViewDiscountIncreaseCount.setText("(" + cashReport.getDiscountIncreaseCount() + ")");
            view.findViewById(R.id.tableRow_discounts_increase).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textView_reports_discounts_increase_title).setVisibility(View.VISIBLE);

        }
        // The closing user is refreshed before its name is read. With no closing user, both the
        // label and the value are hidden, and nothing here makes them visible again.
        if (cashReport.getClosedByUser() != null) {
            cashReport.getClosedByUser().refresh();
            textViewEndCashier.setText(cashReport.getClosedByUser().getFullNameOrEmail());
        } else {
            textViewEndCashierLabel.setVisibility(View.GONE);
            textViewEndCashier.setVisibility(View.GONE);
        }

    }

    /**
     * Writes the paid-in amount to textViewKP and the paid-out amount to textViewKW, with each
     * count in parentheses, such as "(2)".
     */
    private void setKPAndKW() {
        textViewKP.setText(PBLStringUtils.getMoneyString(cashReport.getPaidIn(), getApp(), true));
        textViewKW.setText(PBLStringUtils.getMoneyString(cashReport.getPaidOut(), getApp(), true));
        textViewKWCount.setText("(" + cashReport.getPaidOutCount() + ")");
        textViewKPCount.setText("(" + cashReport.getPaidInCount() + ")");
    }

    /**
     * Runs from the handler 30 seconds after an online refresh, re-enabling the refresh button
     * through setReportStatus.
     */
    public void changeStateToOld() {
        setReportStatus(CashReportState.old);
    }

    /**
     * Restores the report from the arguments, refreshes it and asks for its entries before
     * initViews reads them. The inflater and container are saved first, because initViews and the
     * row builders use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null && args.containsKey("bundle_object1")) {
            cashReport = (CashReport) args.getSerializable("bundle_object1");
            if (cashReport == null)
                return view;
            cashReport.refresh();
            cashReport.getCashReportEntries();
        }
        this.inflater = inflater;
        this.container = container;
        initViews();
        // Binding after the view exists attaches the @OnClick handlers for the print and refresh
        // buttons to that root.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Unsubscribing the running task keeps its result from reaching onRefreshCompleted after this
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        if (asyncTask != null) {
            asyncTask.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Ignored unless the fragment is attached. The new report replaces the shown one and
     * CashReportAsyncTask.doCalc recalculates it. Then the loader is hidden and every entry table
     * is cleared before refreshView rebuilds them, because addEntriesView only appends. For the
     * online state, refresh stays disabled until the 30-second timer marks the report old, and the
     * entries and report are persisted with the current time; any other state re-enables refresh
     * at once.
     */
    @Override
    public void onRefreshCompleted(CashReport cashReport, CashReportState state, List<CashReport> historyReports, boolean handled) {
        if (isAdded()) {
            this.cashReport = cashReport;
            CashReportAsyncTask.doCalc(cashReport);
            view.findViewById(R.id.payment_list_loader).setVisibility(View.GONE);
            // Without this clear, each refresh would add a second copy of every row and
            // placeholder to the same tables.
            removeAllEntriesView();
            refreshView();
            setReportStatus(state);
            if (state == CashReportState.online) {
                buttonRefresh.setEnabled(false);
                scheduleChangeToOld();
                // A persistence failure is only logged; the view has already been rebuilt from the
                // new data, so the screen still shows it.
                try {
                    CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());
                    cashReport.persistWithTime(PBLDateUtils.getDate());
                } catch (Exception e) {
                    Log.e(CashReportHistoryFragment.class.getSimpleName(), e.toString(), e);
                }
            } else {
                buttonRefresh.setEnabled(true);
            }
        }
    }


    /**
     * Sends the shown report to the report printer when one is present for the app; otherwise it
     * shows the no-printer toast.
     */
    @OnClick(R.id.button_print_report)
    public void print() {
        if (PBLPrinterUtils.isReportPrinterPresent(getApp())) {
            PBLPrinterUtils.sendPrintReport(getApp(), cashReport);
        } else {
            showToast(R.string.print_error_no_printer_mode, 2);
        }
    }

    /**
     * Disables the button first so that a second tap cannot start another task. The old task is
     * unsubscribed so that only the newest one can deliver. The report is reloaded by its id
     * through CashReportTableWelroRia, and that copy, not the shown instance, is handed to the
     * task.
     */
    @OnClick(R.id.cash_report_refresh_button)
    public void refresh() {
        buttonRefresh.setEnabled(false);
        if (asyncTask != null)
            asyncTask.unsubscribe();
        asyncTask = new CashReportAsyncTask(this, getApp());
        CashReport cashReport = CashReportTableWelroRia.getCashReport(this.cashReport.getId());
        asyncTask.subscribe(cashReport);
    }

    /**
     * Empties all twelve entry tables, placeholders included, so that addCashReportEntries can
     * rebuild them from scratch.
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
        tableLayoutRefundableDepositEntries.removeAllViews();
        tableLayoutRefundRefundableDepositEntries.removeAllViews();
        tableLayoutDriverOrdersEntries.removeAllViews();
        tableLayoutPrintoutEntries.removeAllViews();
    }

    /**
     * Offline and old states enable the refresh button and online disables it; any other state
     * leaves it unchanged. The guard matters because this is also reached from the delayed handler
     * callback after the fragment may have gone.
     */
    public void setReportStatus(CashReportState reportStatus) {
        if (isAdded() && getBistroActivity() != null) {
            if (reportStatus == CashReportState.offline) {
                buttonRefresh.setEnabled(true);
            } else {
                if (reportStatus == CashReportState.old) {
                    buttonRefresh.setEnabled(true);
                } else if (reportStatus == CashReportState.online) {
                    buttonRefresh.setEnabled(false);
                }
            }
        }
    }

    /**
     * Returning null means this fragment supplies no custom Animator for its fragment transitions.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return null;
    }
}
