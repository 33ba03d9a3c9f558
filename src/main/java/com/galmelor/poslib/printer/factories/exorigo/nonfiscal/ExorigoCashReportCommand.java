/*
 * Builds the ordered list of non-fiscal printer commands that prints a cash report, as a start
 * command, label/value text lines, empty lines, an end command and a print confirmation.
 * getCommands() calls buildCommands(), which creates a fresh list in the shared commands field and
 * fills it top to bottom. The helpers addNoDataLine, addEntryLines, addSummaryLines and
 * addPaidInOutLines append to that same list, so they only work once buildCommands has created it.
 * Every line command gets the same printer, group code, line code and cash_report print type, and
 * most report sections are chosen by report type and by which location modules are enabled.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the report, printer and app it was built with, and keeps the last built command list in a
 * public mutable field.
 */
public class ExorigoCashReportCommand {
    public final POSlibApp app;
    public final Printer printer;
    public final CashReport cashReport;
    /**
     * Both codes are fixed and passed unchanged to every start, line and empty-line command this
     * class creates.
     */
    public final String groupCode = "50", lineCode = "11";
    public final OrderPrintType printType = OrderPrintType.cash_report;
    /**
     * Stays null until buildCommands runs, so calling any add helper before that throws
     * NullPointerException; its raw element type is what lets it hold the final
     * ExorigoAppConfirmPrint as well as the NF commands.
     */
    public List commands;

    public ExorigoCashReportCommand(Printer printer, CashReport cashReport, POSlibApp app) {
        this.app = app;
        this.printer = printer;
        this.cashReport = cashReport;
    }

    /**
     * Each call rebuilds from scratch, replacing the previous list rather than appending to it, so
     * calling this twice returns two separate lists and re-reads the report, including refreshing
     * the cashier again.
     */
    public List<AbstractCommand> getCommands() {
        buildCommands();

        return commands;
    }

    /**
     * Append order is the print order: start, empty line, report title, empty line, identity
     * lines, start time, optional end time, operation sections, refunds, summary, empty line, end,
     * confirm.
     */
    public final void buildCommands() {
        commands = new LinkedList();
        commands.add(new ExorigoNFStartCommand(printer, groupCode, null, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, groupCode, printType));

        // Picks the title line by report type; the default branch adds nothing, so an unlisted
        // type still gets both surrounding empty lines but no title.
        switch (cashReport.getType()) {
            case cashier:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.reports_dialog_fragment_cashier_details)));
                break;
            case shift:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.reports_dialog_fragment_shift_details)));
                break;
                case tablet:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.reports_dialog_fragment_tablet_details)));
                break;
                case driver:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.reports_dialog_fragment_driver_details)));
                break;
                case driver_shift:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.reports_dialog_fragment_driver_shift_details)));
                break;
            default:
                break;
        }
        commands.add(new ExorigoNFEmptyLineCommand(printer, groupCode, printType));

        // Picks who or what the report belongs to. cashier and driver reports both print the name
        // from getCashier(), calling refresh() on it first, while driver_shift falls through to
        // shift and prints the current location name.
        switch (cashReport.getType()) {
            case cashier:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_general_cashier_label)));
                cashReport.getCashier().refresh();
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getCashier().getSanitizedFullNameOrEmail())));
                break;
                case driver_shift:
                case shift:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_general_tablet_location)));
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(app.getCurrentLocation().getName())));
                break;
                case tablet:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_general_tablet_label)));
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getTerminalId())));
                break;
                case driver:
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_general_driver_label)));
                cashReport.getCashier().refresh();
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getCashier().getSanitizedFullNameOrEmail())));
                break;
            default:
                break;
        }

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_general_starttime_label)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getDateTimeString(cashReport.getStartsAt())));

        // An end time is optional; a report whose end time is null prints only the start label and
        // value.
        if (cashReport.getEndsAt() != null) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_general_end_time_label)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getDateTimeString(cashReport.getEndsAt())));
        }

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_internal_operation)));

        // isEnt starts true and each matching entry clears it, so a section with no matches gets
        // exactly one no-data line; the flag is reset before every later section that uses it.
        boolean isEnt = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            // Internal operations are non-deposit entries that are either payment_method entries
            // with receipt type none, or either kind of refundable-deposit payment. For example, a
            // payment_method entry with receipt type cash fails here and is printed in the cash
            // section instead.
            if (((entry.getReceiptType() == PaymentType.none && entry.getType() == CashReportEntries.EntriesType.payment_method) || entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment || entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) && !entry.isDeposit()) {
                addEntryLines(entry);
                isEnt = false;
            }
        }
        if (isEnt) addNoDataLine();

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_cashless_operation)));
        isEnt = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            // Cashless operations are non-deposit payment_method entries whose receipt type is
            // neither none nor cash. Together with the internal and cash conditions, each
            // non-deposit payment_method entry matches exactly one of the three sections, by
            // receipt type.
            if (entry.getReceiptType() != PaymentType.none && entry.getReceiptType() != PaymentType.cash && entry.getType() == CashReportEntries.EntriesType.payment_method && !entry.isDeposit()) {
                addEntryLines(entry);
                isEnt = false;
            }
        }
        if (isEnt) addNoDataLine();

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_cash_operation)));

        // The cash section always begins with the paid-in and paid-out lines, so it never needs a
        // no-data line and isEnt is not used here.
        addPaidInOutLines();
        for (CashReportEntries entry : cashReport.getEntries()) {
            if (entry.getReceiptType() == PaymentType.cash && entry.getType() == CashReportEntries.EntriesType.payment_method && !entry.isDeposit()) {
                addEntryLines(entry);
            }
        }

        // The driver section appears only when delivery settlement is enabled for the current
        // location and the report has driver orders; it adds no no-data line when no driver
        // entries exist.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_button_checkbox_driver)));
            for (CashReportEntries entry : cashReport.getEntries()) {
                if (entry.getType() == CashReportEntries.EntriesType.driver) {
                    addEntryLines(entry);
                }
            }
        }

        // Discounts, deposits, tips and refundable deposits are printed for every report type
        // except driver and driver_shift.
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_discounts)));
            isEnt = true;
            for (CashReportEntries entry : cashReport.getEntries()) {
                if (entry.getType() == CashReportEntries.EntriesType.discount_type) {
                    addEntryLines(entry);
                    isEnt = false;
                }
            }
            if (isEnt) addNoDataLine();

            // The increase block is skipped entirely when its count is zero.
            if (cashReport.getDiscountIncreaseCount() > 0) {
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase()));
                // The total is negated before formatting, so a stored total of -5.0 with a count
                // of 2 is formatted from 5.0 and followed by " (2)".
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * -1.0, app, true), cashReport.getDiscountIncreaseCount())));
            }

            // Needs both the deposits module and the report's deposit flag, and lists
            // deposit_method entries.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && cashReport.isDeposit()) {
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_deposites)));
                isEnt = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.deposit_method) {
                        addEntryLines(entry);
                        isEnt = false;
                    }
                }
                if (isEnt) addNoDataLine();
            }

            // Lists the payment_method entries flagged as deposits, which is the group every
            // earlier payment section excluded; it uses the same module check but the paid-deposit
            // flag.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && cashReport.isPaidDeposit()) {
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_paid_deposites)));
                isEnt = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.payment_method && entry.isDeposit()) {
                        addEntryLines(entry);
                        isEnt = false;
                    }
                }
                if (isEnt) addNoDataLine();
            }

            // Tips need both the tips module and the report's tips flag.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, app.getCurrentLocation()) && cashReport.isTips()) {
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_tips)));
                isEnt = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.tip_method) {
                        addEntryLines(entry);
                        isEnt = false;
                    }
                }
                if (isEnt) addNoDataLine();
            }

            // Refundable deposits print as two sections, paid and refunded, each with the same
            // module check and its own entry type; unlike the deposit and tip sections, no report
            // flag is checked.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.refundable_deposit_title).toUpperCase()));
                isEnt = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                        addEntryLines(entry);
                        isEnt = false;
                    }
                }
                if (isEnt) addNoDataLine();
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.refundable_deposit_title_refunded).toUpperCase()));
                isEnt = true;
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                        addEntryLines(entry);
                        isEnt = false;
                    }
                }
                if (isEnt) addNoDataLine();
            }

        }

        // The refund section is printed for every report type, including driver reports.
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_refund_operation)));
        isEnt = true;
        for (CashReportEntries entry : cashReport.getEntries()) {
            if (entry.getType() == CashReportEntries.EntriesType.refund_method) {
                addEntryLines(entry);
                isEnt = false;
            }
        }
        if (isEnt) addNoDataLine();

        // Summary lines follow the refund section directly, after its heading.
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_summary)));
        addSummaryLines();

        commands.add(new ExorigoNFEmptyLineCommand(printer, groupCode, printType));
        // The end command and the confirmation are both given null in place of a group code,
        // unlike the start and line commands.
        commands.add(new ExorigoNFEndCommand(printer, null, printType));
        // The confirmation is the last command, added only after the end command.
        commands.add(new ExorigoAppConfirmPrint(printer, null, printType));
    }

    /**
     * Shares the clients_data_empty string resource as the placeholder for an empty section.
     */
    public final void addNoDataLine() {
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.clients_data_empty)));
    }

    /**
     * Prints one entry as two lines, its print name with a trailing colon and then its money value
     * followed by its payment count. There is no space before the parenthesis, so a value of 12.5
     * with count 3 gives the money string of 12.5 followed directly by "(3)".
     */
    public final void addEntryLines(CashReportEntries entry) {
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, entry.getNameForPrint() + ":"));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.format(Locale.getDefault(), "%s(%d)", PBLStringUtils.getMoneyString(entry.getValue(), app, true), entry.getPaymentCount())));
    }

    /**
     * Appends the summary section. The counted cash and comment lines are skipped for shift
     * reports, delivery lines follow the same module and driver-order rule as the driver section,
     * and the remaining counts and totals always print.
     */
    public final void addSummaryLines() {
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_count_label)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getCounted(), app, true)));

            // This format call uses the default locale implicitly; a null comment is printed by %s
            // as the text "null".
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.format("%s %s", app.getString(R.string.report_cash_comment_label), cashReport.getComment())));
        }

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_order_count)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getOrdersCount())));

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_payments_count)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getPaymentsCount())));

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.card_payment_count_title)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getCreditCardCount())));

        // The delivery count and the delivery sum further down share this condition, so they
        // appear or disappear together.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.delivery_count_title)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getDeliveryCount())));
        }

        // Open-order lines need a non-driver report type, the open_orders module enabled and a
        // non-null open-order count; the null check means the count can be absent.
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, app.getCurrentLocation()) && cashReport.getOpenOrdersCount() != null) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_open_order_count)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.valueOf(cashReport.getOpenOrdersCount())));

            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_open_order_price_short)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getOpenOrderPrice(), app, true)));
        }

        // Takings, final total, card value and final state always print, whatever the report type.
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_takings)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getIncome(), app, true)));

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_final_state_total)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getFinalValueTotal(), app, true)));

        // The delivery sum uses the same delivery settlement and driver-order check as the
        // delivery count.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.delivery_entry_title)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getDeliverySum(), app, true)));
        }

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.card_payment_entry_title)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getCreditCardValue(), app, true)));

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_stopstate_label)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, PBLStringUtils.getMoneyString(cashReport.getFinalValue(), app, true)));
    }

    /**
     * Appends the cash movement lines at the start of the cash section. The starting cash line is
     * omitted for shift reports, while paid-in and paid-out always print, each as a label then the
     * amount with its count in parentheses after a space.
     */
    public final void addPaidInOutLines() {
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_startcash_label)));
            commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getInitialValue(), app, true), cashReport.getPaidInCount())));
        }

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_button_entries_plus)));
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getPaidIn(), app, true), cashReport.getPaidInCount())));

        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, app.getString(R.string.report_cash_button_entries_minus)));
        // The paid-out amount is paired with the paid-out count, as the paid-in amount above is
        // paired with the paid-in count.
        commands.add(new ExorigoNFLineCommand(printer, groupCode, lineCode, printType, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getPaidOut(), app, true), cashReport.getPaidOutCount())));
    }
}
