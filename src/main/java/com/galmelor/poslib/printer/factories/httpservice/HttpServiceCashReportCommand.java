/*
 * Builds the printable text of a cash report for an HTTP-service printer. The constructor stores
 * the report and app and then calls initMessage, which walks the report's entries section by
 * section. Each pass filters the entries by entry type, receipt type and deposit flag and appends
 * lines through generateTextLine, with helper methods supplying the shared line layouts. Which
 * sections and lines appear depends on the report type and on the modules enabled for the app's
 * current location. The finished string goes through sanitize and is stored in the inherited
 * message field, and unreadable printer responses are handed to the base class.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class HttpServiceCashReportCommand extends HttpServiceAbstractCommand implements OnAppPrinterResponse {

    /**
     * Report whose type, entries and totals drive every section of the message; it must be set
     * before initMessage runs.
     */
    public CashReport cashReport;
    /**
     * App used for localized labels, money formatting and the current location whose modules gate
     * optional sections.
     */
    public POSlibApp app;

    public HttpServiceCashReportCommand(Printer p, CashReport cashReport, POSlibApp app) {
        super(p, OrderPrintType.cash_report);

        this.app = app;
        this.cashReport = cashReport;

        // Both fields are assigned before this call because initMessage dereferences cashReport
        // and app. It also reads the inherited printer's line length, so the super call has to
        // come first.
        this.message = initMessage();
    }

    /**
     * Leaves the report, app and message unset; initMessage cannot run on an instance built this
     * way because it dereferences cashReport immediately.
     */
    public HttpServiceCashReportCommand() {}

    /**
     * Returns the inherited order field; neither constructor here assigns it.
     */
    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Sections are appended in a fixed order: heading, identity line, start and end times,
     * internal, cashless and cash operations, an optional driver block, then for non-driver
     * reports discounts, deposits, tips and refundable deposits, and finally refunds and the
     * summary.
     */
    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        // allEmpty is set to true before each filtered loop and cleared by the first matching
        // entry, so a section with no match gets one empty-data line instead of nothing.
        boolean allEmpty = false;

        //Report type
        switch (cashReport.getType()) {
            case shift:
                sb.append(generateTextLine(app.getString(R.string.reports_dialog_fragment_shift_details)));
                break;
            case driver:
                sb.append(generateTextLine(app.getString(R.string.reports_dialog_fragment_driver_details)));
                break;
            case tablet:
                sb.append(generateTextLine(app.getString(R.string.reports_dialog_fragment_tablet_details)));
                break;
            case driver_shift:
                sb.append(generateTextLine(app.getString(R.string.reports_dialog_fragment_driver_shift_details)));
                break;
            case cashier:
                sb.append(generateTextLine(app.getString(R.string.reports_dialog_fragment_cashier_details)));
                break;
        }
        // A blank line always follows the heading, even when the switch matched no case and wrote
        // no heading.
        sb.append(generateTextLine(" "));

        //Cashier name + location or case shift
        switch (cashReport.getType()) {
            case shift:
            case driver_shift:
                // Shift-wide reports identify themselves by the app's current location name rather
                // than by anything stored in the report.
                sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_general_tablet_location), String.valueOf(app.getCurrentLocation().getName()))));
                break;
            case tablet:
                // Tablet reports print the report's terminal id as their identity line.
                sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_general_tablet_label), String.valueOf(cashReport.getTerminalId()))));
                break;
            case driver:
                // The cashier is refreshed before its name is read for both driver and cashier
                // reports.
                cashReport.getCashier().refresh();
                sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_general_driver_label), String.valueOf(cashReport.getCashier().getSanitizedFullNameOrEmail()))));
                break;
            case cashier:
                cashReport.getCashier().refresh();
                sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_general_cashier_label), String.valueOf(cashReport.getCashier().getSanitizedFullNameOrEmail()))));
                break;
        }

        //DateTimes
        sb.append(generateTextLine(app.getString(R.string.report_cash_general_starttime_label)));
        sb.append(generateTextLine(PBLStringUtils.getDateTimeString(cashReport.getStartsAt())));
        // End-time lines are skipped when the report has no end time, so a report without one
        // prints only its start.
        if (cashReport.getEndsAt() != null) {
            sb.append(generateTextLine(app.getString(R.string.report_cash_general_end_time_label)));
            sb.append(generateTextLine(PBLStringUtils.getDateTimeString(cashReport.getEndsAt())));
        }

        //Internal operation
        sb.append(generateTextLine(app.getString(R.string.report_cash_internal_operation)));
        allEmpty = true;
        for (CashReportEntries e : cashReport.getEntries()) {
            // Internal entries are payment-method entries with no receipt type, plus paid and
            // refunded refundable-deposit payments. Deposit entries are excluded here and listed
            // later under paid deposits instead.
            if (((e.getReceiptType() == PaymentType.none && e.getType() == CashReportEntries.EntriesType.payment_method) || e.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment || e.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) && !e.isDeposit()) {
                addCashEntry(sb, e);
                allEmpty = false;
            }
        }
        if (allEmpty) addEmptyEntry(sb);

        //Cashless operation
        sb.append(generateTextLine(app.getString(R.string.report_cash_cashless_operation)));
        allEmpty = true;
        for (CashReportEntries e : cashReport.getEntries()) {
            // Cashless entries are payment-method entries whose receipt type is set and is not
            // cash. Excluding none and cash keeps them out of the internal and cash sections, so
            // each payment-method entry lands in only one of the three.
            if (e.getReceiptType() != PaymentType.none && e.getReceiptType() != PaymentType.cash && e.getType() == CashReportEntries.EntriesType.payment_method && !e.isDeposit()) {
                addCashEntry(sb, e);
                allEmpty = false;
            }
        }
        if (allEmpty) addEmptyEntry(sb);

        //Cash operation
        sb.append(generateTextLine(app.getString(R.string.report_cash_cash_operation)));
        // The cash section has no empty-data fallback because addKPAndKW always writes at least
        // the paid-in and paid-out lines.
        addKPAndKW(sb);
        for (CashReportEntries e : cashReport.getEntries()) {
            if (e.getReceiptType() == PaymentType.cash && e.getType() == CashReportEntries.EntriesType.payment_method && !e.isDeposit()) {
                addCashEntry(sb, e);
            }
        }
        // Driver entries are listed only when delivery settlement is enabled for the current
        // location and the report has driver orders. The summary applies the same check to its
        // delivery count and sum lines.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation()) && cashReport.hasDriverOrders()) {
            sb.append(generateTextLine(app.getString(R.string.report_cash_button_checkbox_driver).toUpperCase()));
            for (CashReportEntries e : cashReport.getEntries()) {
                if (e.getType() == CashReportEntries.EntriesType.driver) {
                    addCashEntry(sb, e);
                }
            }
        }

        // Driver and driver-shift reports skip discounts, deposits, tips and refundable deposits
        // entirely and go straight to refunds.
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            //Discounts
            sb.append(generateTextLine(app.getString(R.string.report_cash_discounts)));
            allEmpty = true;
            for (CashReportEntries e : cashReport.getEntries()) {
                if (e.getType() == CashReportEntries.EntriesType.discount_type) {
                    addCashEntry(sb, e);
                    allEmpty = false;
                }
            }
            if (allEmpty) addEmptyEntry(sb);
            if (cashReport.getDiscountIncreaseCount() > 0) {
                sb.append(generateTextLine(app.getString(R.string.report_cash_discounts_increase)));
                // The increase total is multiplied by -1.0 before formatting. For example, a
                // stored total of -4.0 with count 2 prints the money string for 4.0 followed by "
                // (2)".
                sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase(), String.format("%s (%d)", PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * -1.0, app, true), cashReport.getDiscountIncreaseCount()))));
            }

            //Deposits
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation()) && cashReport.isDeposit()) {
                // Deposit and tip sections print only when their module is enabled and the
                // report's matching flag is set; unlike most sections they have no empty-data
                // line.
                sb.append(generateTextLine(app.getString(R.string.report_cash_deposites)));
                for (CashReportEntries e : cashReport.getEntries()) {
                    if (e.getType() == CashReportEntries.EntriesType.deposit_method) {
                        addCashEntry(sb, e);
                    }
                }
            }
            // Paid deposits are payment-method entries flagged as deposits, the same entries the
            // three operation sections exclude through isDeposit.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation()) && cashReport.isPaidDeposit()) {
                sb.append(generateTextLine(app.getString(R.string.report_cash_paid_deposites)));
                for (CashReportEntries e : cashReport.getEntries()) {
                    if (e.getType() == CashReportEntries.EntriesType.payment_method && e.isDeposit()) {
                        addCashEntry(sb, e);
                    }
                }
            }
            //Tips
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, getApp().getCurrentLocation()) && cashReport.isTips()) {
                sb.append(generateTextLine(app.getString(R.string.report_cash_tips)));
                for (CashReportEntries e : cashReport.getEntries()) {
                    if (e.getType() == CashReportEntries.EntriesType.tip_method) {
                        addCashEntry(sb, e);
                    }
                }
            }
            // The paid and refunded refundable-deposit blocks each check the module separately and
            // each prints its own empty-data line. They list the paid_refundable_deposit and
            // refunded_refundable_deposit types, which are distinct from the *_payment types shown
            // as internal operations.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation())) {
                sb.append(generateTextLine(app.getString(R.string.refundable_deposit_title).toUpperCase()));
                allEmpty = true;
                for (CashReportEntries e : cashReport.getEntries()) {
                    if (e.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                        addCashEntry(sb, e);
                        allEmpty = false;
                    }
                }
                if (allEmpty) addEmptyEntry(sb);
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation())) {
                sb.append(generateTextLine(app.getString(R.string.refundable_deposit_title_refunded).toUpperCase()));
                allEmpty = true;
                for (CashReportEntries e : cashReport.getEntries()) {
                    if (e.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                        addCashEntry(sb, e);
                        allEmpty = false;
                    }
                }
                if (allEmpty) addEmptyEntry(sb);
            }
        }

        //Refund operation
        sb.append(generateTextLine(app.getString(R.string.report_cash_refund_operation)));
        allEmpty = true;
        for (CashReportEntries e : cashReport.getEntries()) {
            // Refund entries are selected by type alone, for every report type, with no
            // receipt-type or deposit filter.
            if (e.getType() == CashReportEntries.EntriesType.refund_method) {
                addCashEntry(sb, e);
                allEmpty = false;
            }
        }
        if (allEmpty) addEmptyEntry(sb);

        //Summary
        sb.append(generateTextLine(app.getString(R.string.report_cash_summary)));
        addSummarize(sb);

        // A fixed closing command string is appended after the summary, and the whole text is
        // passed through sanitize before being returned.
        return sanitize(sb.append("T,1,______,_,__;;;;;;").toString());
    }

    /**
     * Writes one entry as its print name plus a colon against its value and payment count. The
     * count follows the money with no space, so a value of 12.5 with 3 payments gives the money
     * string for 12.5 directly followed by "(3)", unlike the spaced "%s (%d)" layout used
     * elsewhere.
     */
    public void addCashEntry(StringBuilder sb, CashReportEntries cre) {
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), cre.getNameForPrint() + ":", String.format("%s(%d)", PBLStringUtils.getMoneyString(cre.getValue(), app, true), cre.getPaymentCount()))));
    }

    /**
     * Writes the opening cash amount, which shift reports omit, and then the paid-in and paid-out
     * totals, each followed by its count.
     */
    public void addKPAndKW(StringBuilder sb) {
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_startcash_label), PBLStringUtils.getMoneyString(cashReport.getInitialValue(), app, true))));
        }
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_button_entries_plus), String.format("%s (%d)", PBLStringUtils.getMoneyString(cashReport.getPaidIn(), app, true), cashReport.getPaidInCount()))));
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_button_entries_minus), String.format("%s (%d)", PBLStringUtils.getMoneyString(cashReport.getPaidOut(), app, true), cashReport.getPaidOutCount()))));

    }

    /**
     * Writes the localized empty-data line that sections use when no entry matched their filter.
     */
    public void addEmptyEntry(StringBuilder sb) {
        sb.append(generateTextLine(app.getString(R.string.clients_data_empty)));
    }

    /**
     * Writes the summary block. Counted cash and the comment appear only for non-shift reports.
     * Order, payment and card-payment counts always appear, followed by the optional delivery
     * count, open-order count and value, takings, final total, optional delivery sum, card value
     * and the closing state.
     */
    public void addSummarize(StringBuilder sb) {
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_count_label), PBLStringUtils.getMoneyString(cashReport.getCounted(), getApp(), true))));
            sb.append(generateTextLine(String.format("%s %s", app.getString(R.string.report_cash_comment_label), cashReport.getComment())));
        }

        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_order_count), String.valueOf(cashReport.getOrdersCount()))));
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_payments_count), String.valueOf(cashReport.getPaymentsCount()))));
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.card_payment_count_title), String.valueOf(cashReport.getCreditCardCount()))));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.delivery_count_title), String.valueOf(cashReport.getDeliveryCount()))));
        }
        // Open-order lines need a non-driver report, the open_orders module and a non-null
        // open-order count. A null count hides both the count line and the price line.
        if ((cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, app.getCurrentLocation()) && cashReport.getOpenOrdersCount() != null) {
            sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_open_order_count), String.valueOf(cashReport.getOpenOrdersCount()))));
            sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_open_order_price_short), PBLStringUtils.getMoneyString(cashReport.getOpenOrderPrice(), getApp(), true))));
        }

        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_takings), PBLStringUtils.getMoneyString(cashReport.getIncome(), getApp(), true))));
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_final_state_total), PBLStringUtils.getMoneyString(cashReport.getFinalValueTotal(), getApp(), true))));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.delivery_entry_title), PBLStringUtils.getMoneyString(cashReport.getDeliverySum(), getApp(), true))));
        }
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.card_payment_entry_title), PBLStringUtils.getMoneyString(cashReport.getCreditCardValue(), getApp(), true))));

        // The closing state uses getFinalValue, a separate figure from the getFinalValueTotal
        // printed a few lines above.
        sb.append(generateTextLine(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_stopstate_label), PBLStringUtils.getMoneyString(cashReport.getFinalValue(), getApp(), true))));
    }


    /**
     * Only delegates to the base handler for the response-listener callback.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
    }

    /**
     * Returns the same app field that the other methods also read directly.
     */
    public POSlibApp getApp() {
        return app;
    }
}
