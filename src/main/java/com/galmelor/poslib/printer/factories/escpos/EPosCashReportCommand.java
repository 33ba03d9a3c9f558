/*
 * Builds the printable text of one cash report for a receipt printer. The constructor stores the
 * app and the report and then calls initMessage. initMessage writes a title and an identity block
 * chosen by report type, then the start and end times. Next it adds a series of sections, each
 * filled by filtering cashReport.getEntries() on entry type, receipt type and the deposit flag. It
 * ends with a summary. The private helpers all append into the same StringBuilder and pad lines to
 * printer.getWidth().getLineLength(), and the finished text passes through sanitize before it is
 * stored.
 */
package com.galmelor.poslib.printer.factories.escpos;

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

import java.util.Locale;

public class EPosCashReportCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    /**
     * Supplies localized strings, the current location for module checks and location name, and
     * money formatting. It must be set before initMessage runs.
     */
    public POSlibApp app;
    /**
     * The only data source for the printout. Its type decides which title, identity block and
     * sections appear.
     */
    public CashReport cashReport;

    /**
     * Assigns app and cashReport before calling initMessage, because initMessage reads both. The
     * text is built once here, so later changes to cashReport are not reflected unless initMessage
     * is called again.
     */
    public EPosCashReportCommand(Printer printer, CashReport cashReport, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.app = app;
        this.cashReport = cashReport;
        this.message = initMessage();
    }

    /**
     * Leaves app, cashReport and message unset. Calling initMessage on such an instance throws a
     * NullPointerException at cashReport.getType().
     */
    public EPosCashReportCommand() {
    }

    @Override
    public Order getOrder() {
        // Returns the order field as it stands; nothing in this class assigns it.
        return order;
    }

    public POSlibApp getApp() {
        return app;
    }

    @Override
    public String initMessage() {
        // Sections print in a fixed order: internal, cashless, cash, driver, then the
        // non-driver-only sections, then refunds, fiscal printouts and the summary. Each section
        // heading resets alignment and weight, so a section does not depend on the formatting
        // state left by the previous one.
        StringBuilder message = new StringBuilder();
        // initialize the printer
        message.append("\u001b@");
        //big header
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        // A report type outside these five cases gets no title text, only the surrounding
        // formatting codes.
        switch (cashReport.getType()) {
            case shift:
                message.append(app.getString(R.string.reports_dialog_fragment_shift_details));
                break;
            case cashier:
                message.append(app.getString(R.string.reports_dialog_fragment_cashier_details));
                break;
            case tablet:
                message.append(app.getString(R.string.reports_dialog_fragment_tablet_details));
                break;
            case driver_shift:
                message.append(app.getString(R.string.reports_dialog_fragment_driver_shift_details));
                break;
            case driver:
                message.append(app.getString(R.string.reports_dialog_fragment_driver_details));
                break;
        }
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_NORMAL);
        // The three newlines leave blank space between the bold title and the identity block.
        message.append("\n");
        message.append("\n");
        message.append("\n");
        message.append(WEIGHT_NORMAL);
        message.append(ALIGN_LEFT);
        //first part
        switch (cashReport.getType()) {
            case cashier:
                // The cashier is refreshed before its name is read. Driver reports go through the
                // same cashier object, just with a different label.
                cashReport.getCashier().refresh();
                message.append(app.getString(R.string.report_cash_general_cashier_label));
                message.append("\n");
                message.append(ALIGN_LEFT);
                message.append(cashReport.getCashier().getSanitizedFullNameOrEmail());
                break;
            case driver:
                cashReport.getCashier().refresh();
                message.append(app.getString(R.string.report_cash_general_driver_label));
                message.append("\n");
                message.append(ALIGN_LEFT);
                message.append(cashReport.getCashier().getSanitizedFullNameOrEmail());
                break;
            case tablet:
                message.append(app.getString(R.string.report_cash_general_tablet_label));
                message.append("\n");
                message.append(ALIGN_LEFT);
                // Tablet reports identify themselves by terminal id rather than by a person.
                message.append(cashReport.getTerminalId());
                break;
            case shift:
            case driver_shift:
                message.append(app.getString(R.string.report_cash_general_tablet_location));
                message.append("\n");
                message.append(ALIGN_LEFT);
                // Shift and driver-shift reports print the app's current location name, not a
                // value stored on the report.
                message.append(app.getCurrentLocation().getName());
                break;
        }
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);
        message.append(app.getString(R.string.report_cash_general_starttime_label));
        message.append("\n");

        message.append(ALIGN_LEFT);
        // The start time is always printed. The end time appears only when getEndsAt() is
        // non-null, so an unfinished report shows just its start.
        message.append(PBLStringUtils.getDateTimeString(cashReport.getStartsAt()));
        if (cashReport.getEndsAt() != null) {
            message.append("\n");
            message.append(ALIGN_LEFT);
            message.append(WEIGHT_NORMAL);
            message.append(app.getString(R.string.report_cash_general_end_time_label));
            message.append("\n");
            message.append(ALIGN_LEFT);
            message.append(PBLStringUtils.getDateTimeString(cashReport.getEndsAt()));
        }
        //second part
        message.append("\n");
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        message.append(app.getString(R.string.report_cash_internal_operation));
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);


        // Internal operations are payment_method entries with receipt type none, plus the two
        // refundable-deposit payment entry types. Entries flagged as deposits are excluded. The
        // isEmpty flag makes the section print a placeholder line instead of nothing.
        boolean isEmpty = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            if (((entry.getReceiptType() == PaymentType.none && entry.getType() == CashReportEntries.EntriesType.payment_method) ||
                    entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment ||
                    entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) &&
                    !entry.isDeposit()) {
                addCashEntry(message, entry);
                isEmpty = false;
            }
        }
        if (isEmpty) {
            addEmptyEntry(message);
        }



        //third part
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        message.append(app.getString(R.string.report_cash_cashless_operation));
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);

        // Cashless operations are payment_method entries whose receipt type is neither none nor
        // cash, again excluding deposits. Together with the cash section below, every non-deposit
        // payment_method entry lands in exactly one of the three payment sections by receipt type.
        isEmpty = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            if ((entry.getReceiptType() != PaymentType.none) && (entry.getReceiptType() != PaymentType.cash) &&
                    entry.getType() == CashReportEntries.EntriesType.payment_method && !entry.isDeposit()) {
                addCashEntry(message, entry);
                isEmpty = false;
            }
        }
        if (isEmpty) {
            addEmptyEntry(message);
        }


        //fourth part
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        message.append(app.getString(R.string.report_cash_cash_operation));
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);
        // This section has no empty placeholder because the paid-in and paid-out lines from
        // addKPAndKW always print. The cash payment_method entries that are not deposits follow
        // those lines.
        addKPAndKW(message);
        for (CashReportEntries entry : cashReport.getEntries()) {
            if ((entry.getReceiptType() == PaymentType.cash) &&
                    entry.getType() == CashReportEntries.EntriesType.payment_method
                    && !entry.isDeposit()) {
                addCashEntry(message, entry);
            }
        }
        // Driver entries print only when the delivery_settlement module is enabled for the current
        // location and the report has driver orders. Otherwise the section, including its heading,
        // is omitted.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
            if (cashReport.hasDriverOrders()) {
                //if any driver has been used
                message.append(ALIGN_CENTER);
                message.append(WEIGHT_BOLD);
                message.append(app.getString(R.string.report_cash_button_checkbox_driver).toUpperCase());
                message.append("\n");
                message.append(ALIGN_LEFT);
                message.append(WEIGHT_NORMAL);
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.driver) {
                        addCashEntry(message, entry);
                    }
                }
            }
        }

        // Driver and driver-shift reports skip everything in this block: discounts, discount
        // increases, deposits, tips and refundable deposits.
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            message.append(ALIGN_CENTER);
            message.append(WEIGHT_BOLD);
            message.append(app.getString(R.string.report_cash_discounts));
            message.append("\n");
            message.append(ALIGN_LEFT);
            message.append(WEIGHT_NORMAL);

            isEmpty = true;
            for (CashReportEntries entry : cashReport.getEntries()) {
                // Every discount_type entry is listed. A report without one shows the placeholder
                // under the heading.
                if (entry.getType() == CashReportEntries.EntriesType.discount_type) {
                    addCashEntry(message, entry);
                    isEmpty = false;
                }
            }
            if (isEmpty) {
                addEmptyEntry(message);
            }

            // The increase section appears only with a positive count. The total is multiplied by
            // -1.0 before formatting, so a stored total of -5.0 with count 3 prints as the money
            // string for 5.0 followed by " (3)".
            if (cashReport.getDiscountIncreaseCount() > 0) {

                message.append(ALIGN_CENTER);
                message.append(WEIGHT_BOLD);
                message.append(app.getString(R.string.report_cash_discounts_increase));
                message.append("\n");
                message.append(ALIGN_LEFT);
                message.append(WEIGHT_NORMAL);
                message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                        app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase(), String.format(Locale.getDefault(), "%s (%d)",
                                PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * (-1.0), getApp(), true),
                                cashReport.getDiscountIncreaseCount())));
                message.append("\n");

            }

            // Deposits print when the deposits module is enabled and the report reports deposits.
            // Only deposit_method entries are listed.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation())) {
                if (cashReport.isDeposit()) {
                    message.append(ALIGN_CENTER);
                    message.append(WEIGHT_BOLD);
                    message.append(app.getString(R.string.report_cash_deposites));
                    message.append("\n");
                    message.append(ALIGN_LEFT);
                    message.append(WEIGHT_NORMAL);

                    for (CashReportEntries entry : cashReport.getEntries()) {
                        if (entry.getType() == CashReportEntries.EntriesType.deposit_method) {
                            addCashEntry(message, entry);
                        }
                    }
                }
            }
            // Lists payment_method entries with the deposit flag set. These are exactly the
            // entries that the internal, cashless and cash sections exclude, so deposit payments
            // appear here and not among regular payments.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation())) {
                if (cashReport.isPaidDeposit()) {
                    message.append(ALIGN_CENTER);
                    message.append(WEIGHT_BOLD);
                    message.append(app.getString(R.string.report_cash_paid_deposites));
                    message.append("\n");
                    message.append(ALIGN_LEFT);
                    message.append(WEIGHT_NORMAL);

                    for (CashReportEntries entry : cashReport.getEntries()) {
                        if (entry.getType() == CashReportEntries.EntriesType.payment_method && entry.isDeposit()) {
                            addCashEntry(message, entry);
                        }
                    }
                }
            }

            // Tips appear only when the tips module is enabled and cashReport.isTips() is true. If
            // that flag is set but no tip_method entry exists, the placeholder prints.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, getApp().getCurrentLocation())) {
                //if tips enabled and any tips

                if (cashReport.isTips()) {
                    message.append(ALIGN_CENTER);
                    message.append(WEIGHT_BOLD);
                    message.append(app.getString(R.string.report_cash_tips));
                    message.append("\n");
                    message.append(ALIGN_LEFT);
                    message.append(WEIGHT_NORMAL);

                    isEmpty = true;
                    for (CashReportEntries entry : cashReport.getEntries()) {
                        if (entry.getType() == CashReportEntries.EntriesType.tip_method) {
                            addCashEntry(message, entry);
                            isEmpty = false;
                        }
                    }
                    if (isEmpty) {
                        addEmptyEntry(message);
                    }
                }
            }


            // Unlike deposits, both refundable-deposit sections print their heading whenever the
            // module is enabled. With no matching entries they show the placeholder.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation())) {
                message.append(ALIGN_CENTER);
                message.append(WEIGHT_BOLD);
                message.append(app.getString(R.string.refundable_deposit_title).toUpperCase());
                message.append("\n");
                message.append(ALIGN_LEFT);
                message.append(WEIGHT_NORMAL);

                isEmpty = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                        addCashEntry(message, entry);
                        isEmpty = false;
                    }
                }
                if (isEmpty) {
                    addEmptyEntry(message);
                }
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation())) {
                message.append(ALIGN_CENTER);
                message.append(WEIGHT_BOLD);
                message.append(app.getString(R.string.refundable_deposit_title_refunded).toUpperCase());
                message.append("\n");
                message.append(ALIGN_LEFT);
                message.append(WEIGHT_NORMAL);

                isEmpty = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                        addCashEntry(message, entry);
                        isEmpty = false;
                    }
                }
                if (isEmpty) {
                    addEmptyEntry(message);
                }
            }
        }

        //refunds
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        message.append(app.getString(R.string.report_cash_refund_operation));
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);
        isEmpty = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            if (entry.getType() == CashReportEntries.EntriesType.refund_method) {
                addCashEntry(message, entry);
                isEmpty = false;
            }
        }
        if (isEmpty) {
            addEmptyEntry(message);
        }
        //fiscal printouts
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        message.append(app.getString(R.string.fiscal_report_entry_title));
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);
        isEmpty = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            // Printout entries are listed only when active. Inactive ones are ignored, and if none
            // are active the placeholder prints.
            if (entry.getType() == CashReportEntries.EntriesType.printout && entry.isActive()) {
                addCashEntry(message, entry);
                isEmpty = false;
            }
        }
        if (isEmpty) {
            addEmptyEntry(message);
        }
        //summary
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_BOLD);
        message.append(app.getString(R.string.report_cash_summary));
        message.append("\n");
        message.append(ALIGN_LEFT);
        message.append(WEIGHT_NORMAL);
        addSummarize(message);

        // sanitize is applied once to the whole text, formatting codes included. The constructor
        // stores the result as the message.
        return sanitize(message.toString());
    }

    /**
     * Appends, in order: counted cash and comment (skipped for shift reports), order, payment and
     * card counts, delivery count, open orders, takings, final total, delivery sum, card value and
     * the stop state. Each value line pads the label and value to the printer line length.
     */
    private void addSummarize(StringBuilder message) {
        // Shift reports print no counted cash and no comment line. A missing comment prints as an
        // empty string after the label.
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                    app.getString(R.string.report_cash_count_label), PBLStringUtils.getMoneyString(cashReport.getCounted(), getApp(), true)));
            message.append("\n");
            // String.format is called without a locale, so the label and comment are joined with
            // the default locale. Only strings are involved, so the locale makes no visible
            // difference.
            message.append(String.format("%s %s", app.getString(R.string.report_cash_comment_label), cashReport.getComment() != null ? cashReport.getComment() : ""));
            message.append("\n");
        }

        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.report_cash_order_count), String.valueOf(cashReport.getOrdersCount())));
        message.append("\n");

        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.report_cash_payments_count), String.valueOf(cashReport.getPaymentsCount())));
        message.append("\n");
        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.card_payment_count_title), String.valueOf(cashReport.getCreditCardCount())));
        message.append("\n");

        // The delivery count and the delivery sum below use the same module and driver-order
        // condition, so they always appear or disappear together.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
            if (cashReport.hasDriverOrders()) {
                message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                        app.getString(R.string.delivery_count_title), String.valueOf(cashReport.getDeliveryCount())));
                message.append("\n");
            }
        }

        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
                // A null open-order count suppresses both the count line and the open-order price
                // line. A zero count still prints both.
                if (cashReport.getOpenOrdersCount() != null) {
                    message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                            app.getString(R.string.report_cash_open_order_count), String.valueOf(cashReport.getOpenOrdersCount())));
                    message.append("\n");
                    message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                            app.getString(R.string.report_cash_open_order_price_short), PBLStringUtils.getMoneyString(cashReport.getOpenOrderPrice(), getApp(), true)));
                    message.append("\n");
                }
            }
        }

        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.report_cash_takings), PBLStringUtils.getMoneyString(cashReport.getIncome(), getApp(), true)));
        message.append("\n");
        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.report_cash_final_state_total), PBLStringUtils.getMoneyString(cashReport.getFinalValueTotal(), getApp(), true)));
        message.append("\n");
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
            if (cashReport.hasDriverOrders()) {
                message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                        app.getString(R.string.delivery_entry_title), PBLStringUtils.getMoneyString(cashReport.getDeliverySum(), getApp(), true)));
                message.append("\n");
            }
        }
        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.card_payment_entry_title), PBLStringUtils.getMoneyString(cashReport.getCreditCardValue(), getApp(), true)));
        message.append("\n");
        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(),
                app.getString(R.string.report_cash_stopstate_label), PBLStringUtils.getMoneyString(cashReport.getFinalValue(), getApp(), true)));
        message.append("\n");
    }

    /**
     * Shift reports omit the starting cash line, matching the summary, which also omits counted
     * cash for shifts. Paid-in and paid-out always print as an amount followed by the operation
     * count in parentheses.
     */
    private void addKPAndKW(StringBuilder message) {
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            String moneyString = PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_startcash_label), PBLStringUtils.getMoneyString(cashReport.getInitialValue(), app, true));

            message.append(moneyString);
            message.append("\n");
        }
        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_button_entries_plus), String.format(Locale.getDefault(), "%s (%d)",
                PBLStringUtils.getMoneyString(cashReport.getPaidIn(), app, true), cashReport.getPaidInCount())));
        message.append("\n");
        message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), app.getString(R.string.report_cash_button_entries_minus), String.format(Locale.getDefault(), "%s (%d)",
                PBLStringUtils.getMoneyString(cashReport.getPaidOut(), app, true), cashReport.getPaidOutCount())));
        message.append("\n");
    }

    /**
     * Passes the failure straight to the base class without extra handling for cash reports.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction t, Printer printer) {
        super.onUnableToReadResponse(app, t, printer);
    }

    /**
     * Centers the placeholder text. The next heading or line resets alignment itself, so the
     * centering does not carry over.
     */
    private void addEmptyEntry(StringBuilder message) {
        message.append(ALIGN_CENTER);
        message.append(WEIGHT_NORMAL);
        message.append(app.getString(R.string.clients_data_empty));
        message.append("\n");
    }

    /**
     * Formats one entry as its name, a colon and the amount with its payment count appended
     * without a space. The extra 2 in the width test accounts for the ": " separator.
     */
    private void addCashEntry(StringBuilder message, CashReportEntries entry) {
        String count = String.format(Locale.getDefault(), "%s(%d)", PBLStringUtils.getMoneyString(entry.getValue(), app, true), entry.getPaymentCount());
        // With a 32-character line, a 4-character name and an 8-character count string need 4 + 8
        // + 2 = 14, so the line is padded to full width. A 25-character name with a 10-character
        // count needs 37, which exceeds 32, so the parts are joined without padding and the
        // printer wraps them.
        if ((entry.getNameForPrint().length() + count.length() + 2) > printer.getWidth().getLineLength()) {
            message.append(entry.getNameForPrint());
            message.append(": ");
            message.append(count);
        } else {
            message.append(PBLStringUtils.addSpacesBetweenStrings(printer.getWidth().getLineLength(), entry.getNameForPrint() + ": ", count));
        }
        message.append("\n");
    }
}
