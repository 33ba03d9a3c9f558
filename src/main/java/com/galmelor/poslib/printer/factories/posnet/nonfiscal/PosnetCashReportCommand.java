/*
 * Builds a cash report printout for a Posnet printer as an ordered list of sub-commands rather
 * than as one message string. The constructor stores the printer, app and report and then calls
 * initMessage, which reads all three. initMessage first fixes the line widths for the printer's
 * protocol and mode, then queues a status check, form setup, a section header and lines for each
 * group of report entries, summary totals, a form close and a print confirmation. addEntry,
 * addEmptyMessage and the two private helpers all append to the shared commandList and read the
 * widths, so they only make sense after initMessage has set them. Callers take the queued commands
 * from getCommands, and onPostExecute reports the outcome back to the app device for app
 * transactions.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetCashReportCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    public final POSlibApp app;
    public final CashReport report;
    /**
     * Raw list of queued sub-commands, replaced by a new list on every initMessage call, so a
     * second call rebuilds the printout from scratch.
     */
    public List commandList;
    /**
     * These three defaults match the POSNET_P values and stay in force when the protocol is not
     * POSNET_P and the old-format mode is unsupported.
     */
    public int normalWidth = 711;
    public int wideWidth = 711;
    public int maxNameLength = 38;

    public PosnetCashReportCommand(Printer printer, CashReport cashReport, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.printer = printer;
        this.app = app;
        this.report = cashReport;
        message = initMessage();
    }


    @Override
    public String initMessage() {
        // True when the printer supports the old non-fiscal format; it is passed to every header
        // line and decides which wrapping rule addEntry uses.
        final boolean mode = printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT);

        // POSNET_P wins over the old-format mode: a POSNET_P printer gets 711/711/38 even if it
        // also supports that mode, and only other printers with the mode drop to 183/183/28.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            normalWidth = 711;
            wideWidth = 711;
            maxNameLength = 38;
        } else if (mode) {
            normalWidth = 183;
            wideWidth = 183;
            maxNameLength = 28;
        }
        commandList = new LinkedList();

        // The status check is queued first so it runs before anything is printed.
        commandList.add(new PosnetStatusCommand(printer, order, OrderPrintType.cash_report, PrinterStatusCheck.FIRST));

        // Printers other than POSNET_P get a transaction cancel and then a form start; POSNET_P
        // skips both and is also closed differently at the end.
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commandList.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.cash_report));
        }

        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commandList.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
        }
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
        boolean empty;

        // The title depends on the report type; a type outside these five cases adds no title
        // line, because the switch has no default.
        switch (report.getType()) {
            case cashier:
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.reports_dialog_fragment_cashier_details), mode));
                break;
            case shift:
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.reports_dialog_fragment_shift_details), mode));
                break;
            case tablet:
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.reports_dialog_fragment_tablet_details), mode));
                break;
            case driver:
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.reports_dialog_fragment_driver_details), mode));
                break;
            case driver_shift:
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.reports_dialog_fragment_driver_shift_details), mode));
                break;
        }

        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
        // Identity line: cashier and driver reports print the cashier's name after calling
        // refresh() on it, shift and driver_shift print the current location name, and tablet
        // prints the terminal id.
        switch (report.getType()) {
            case cashier:
                report.getCashier().refresh();
                commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_general_cashier_label), String.valueOf(report.getCashier().getSanitizedFullNameOrEmail()), type));
                break;
            case shift:
            case driver_shift:
                commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_general_tablet_location), String.valueOf(app.getCurrentLocation().getName()), type));
                break;
            case tablet:
                commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_general_tablet_label), String.valueOf(report.getTerminalId()), type));
                break;
            case driver:
                report.getCashier().refresh();
                commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_general_driver_label), String.valueOf(report.getCashier().getSanitizedFullNameOrEmail()), type));
                break;
        }

        // Labels and values that are printed on separate lines use a wide line for the label and a
        // normal line with an empty label for the value.
        commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_general_starttime_label), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", PBLStringUtils.getDateTimeString(report.getStartsAt()), type));

        // The end time is printed only when the report has one, so a report whose getEndsAt is
        // null shows just the start time.
        if (report.getEndsAt() != null) {
            commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_general_end_time_label), type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", PBLStringUtils.getDateTimeString(report.getEndsAt()), type));
        }

        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_internal_operation), mode));

        // Internal operations
        empty = true;
        // Internal operations take payment_method entries with receipt type none, plus both
        // refundable-deposit payment types whatever their receipt type; deposit entries are left
        // out here and printed under paid deposits.
        for (CashReportEntries entries : report.getEntries()) {
            if (((entries.getReceiptType() == PaymentType.none)
                    && entries.getType() == CashReportEntries.EntriesType.payment_method) ||
                    (entries.getType() ==  CashReportEntries.EntriesType.paid_refundable_deposits_payment) ||
                    (entries.getType() ==  CashReportEntries.EntriesType.refunded_refundable_deposits_payment)) {
                if (!entries.isDeposit()) {
                    empty = false;
                    addEntry(entries, mode);
                }
            }
        }
        // Sections that can be empty print a placeholder line so that the header never stands
        // alone.
        if (empty) {
            addEmptyMessage(mode);
        }
        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_cashless_operation), mode));

        // Cashless payments
        empty = true;
        // Cashless payments are payment_method entries whose receipt type is neither none nor
        // cash, again excluding deposits.
        for (CashReportEntries entries : report.getEntries()) {
            if (entries.getReceiptType() != PaymentType.none
                    && entries.getReceiptType() != PaymentType.cash
                    && entries.getType() == CashReportEntries.EntriesType.payment_method) {
                if (!entries.isDeposit()) {
                    empty = false;
                    addEntry(entries, mode);
                }
            }
        }
        if (empty) {
            addEmptyMessage(mode);
        }

        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_cash_operation), mode));
        // The cash section always begins with the cash-flow lines, so it needs no empty
        // placeholder; cash payment_method entries that are not deposits follow.
        addCashFlowLines();

        for (CashReportEntries entries : report.getEntries()) {
            if (entries.getReceiptType() == PaymentType.cash && entries.getType() == CashReportEntries.EntriesType.payment_method) {
                if (!entries.isDeposit()) {
                    addEntry(entries, mode);
                }
            }
        }

        // Driver entries appear only when the delivery settlement module is enabled for the
        // current location and the report has driver orders, and there is no placeholder when none
        // match.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && report.hasDriverOrders()) {
            commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_button_checkbox_driver).toUpperCase(), mode));

            for (CashReportEntries entries : report.getEntries()) {
                if (entries.getType() == CashReportEntries.EntriesType.driver) {
                    addEntry(entries, mode);
                }
            }
        }

        // Discounts, increases, deposits, tips and refundable deposits are left out of driver and
        // driver_shift reports.
        if (report.getType() != CashReport.CashReportType.driver && report.getType() != CashReport.CashReportType.driver_shift) {
            commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_discounts), mode));

            empty = true;
            for (CashReportEntries entries : report.getEntries()) {
                if (entries.getType() == CashReportEntries.EntriesType.discount_type) {
                    empty = false;
                    addEntry(entries, mode);
                }
            }
            if (empty) {
                addEmptyMessage(mode);
            }

            if (report.getDiscountIncreaseCount() > 0) {
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase(), mode));
                // The increase total is negated before formatting, so for example a stored -5.0 is
                // formatted as 5.0, followed by a space and the increase count in parentheses.
                commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(report.getDiscountIncreaseTotal() * -1.0, app, true), report.getDiscountIncreaseCount()), type));
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && report.isDeposit()) {
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_deposites), mode));

                for (CashReportEntries entries : report.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.deposit_method) {
                        addEntry(entries, mode);
                    }
                }
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && report.isPaidDeposit()) {
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_paid_deposites), mode));

                for (CashReportEntries entries : report.getEntries()) {
                    // Paid deposits are the payment_method entries flagged as deposits, which are
                    // exactly the ones the internal, cashless and cash sections skip.
                    if (entries.getType() == CashReportEntries.EntriesType.payment_method && entries.isDeposit()) {
                        addEntry(entries, mode);
                    }
                }
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, app.getCurrentLocation()) && report.isTips()) {
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_tips), mode));

                for (CashReportEntries entries : report.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.tip_method) {
                        addEntry(entries, mode);
                    }
                }
            }

            // Paid and refunded refundable deposits each get their own header and placeholder;
            // they match the paid_refundable_deposit and refunded_refundable_deposit types, not
            // the payment types used under internal operations.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.refundable_deposit_title).toUpperCase(), mode));

                empty = true;
                for (CashReportEntries entries : report.getEntries()) {
                    if (entries.getType() ==  CashReportEntries.EntriesType.paid_refundable_deposit) {
                        addEntry(entries, mode);
                        empty = false;
                    }
                }
                if (empty) {
                    addEmptyMessage(mode);
                }
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.refundable_deposit_title_refunded).toUpperCase(), mode));

                empty = true;
                for (CashReportEntries entries : report.getEntries()) {
                    if (entries.getType() ==  CashReportEntries.EntriesType.refunded_refundable_deposit) {
                        addEntry(entries, mode);
                        empty = false;
                    }
                }
                if (empty) {
                    addEmptyMessage(mode);
                }
            }

        }

        // Refunds, printouts and the summary are printed for every report type.
        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_refund_operation), mode));
        empty = true;
        for (CashReportEntries entries : report.getEntries()) {
            if (entries.getType() == CashReportEntries.EntriesType.refund_method) {
                empty = false;
                addEntry(entries, mode);
            }
        }
        if (empty) {
            addEmptyMessage(mode);
        }

        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.fiscal_report_entry_title), mode));
        empty = true;
        for (CashReportEntries entries : report.getEntries()) {
            if (entries.getType() == CashReportEntries.EntriesType.printout) {
                // Inactive printout entries are skipped without clearing the empty flag, so a
                // section that holds only inactive entries still shows the placeholder.
                if (!entries.isActive()) {
                    continue;
                }
                empty = false;
                addEntry(entries, mode);
            }
        }
        if (empty) {
            addEmptyMessage(mode);
        }

        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.report_cash_summary), mode));
        addCountAndTotals();

        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
        // Other protocols close the form started earlier; POSNET_P started no form and instead
        // feeds three more blank lines.
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commandList.add(new PosnetSuperFormEndLine(printer));
        } else {
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
        }

        // The print confirmation is queued last so it follows every printed line.
        commandList.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.cash_report));

        // The printout lives only in commandList; the returned null becomes the message field set
        // by the constructor.
        return null;
    }

    /**
     * Appends the cash-flow block: the starting cash line (skipped for shift reports), then
     * paid-in and paid-out lines, each followed by a blank line and formatted as a money string, a
     * space and a count in parentheses.
     */
    private void addCashFlowLines() {
        if (report.getType() != CashReport.CashReportType.shift) {
            // The starting cash value is shown together with getPaidInCount, the same count that
            // the paid-in line uses.
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_startcash_label),
                    String.format(Locale.getDefault(), "%s (%d)",
                            PBLStringUtils.getMoneyString(report.getInitialValue(), app, true),
                            report.getPaidInCount()), type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));

        }
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_button_entries_plus),
                String.format(Locale.getDefault(), "%s (%d)",
                        PBLStringUtils.getMoneyString(report.getPaidIn(), app, true),
                        report.getPaidInCount()), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));

        commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_button_entries_minus),
                String.format(Locale.getDefault(), "%s (%d)",
                        PBLStringUtils.getMoneyString(report.getPaidOut(), app, true),
                        report.getPaidOutCount()), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
    }

    /**
     * Appends the summary block: counted cash and comment for reports that are not shift reports,
     * then order and payment counts, optional delivery and open-order figures, and the final money
     * totals.
     */
    private void addCountAndTotals() {
        if (report.getType() != CashReport.CashReportType.shift) {
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_count_label), PBLStringUtils.getMoneyString(report.getCounted(), app, true), type));

            String comment = report.getComment();
            if (comment != null) {
                // Comments longer than 20 characters are split: the first 20 go on the label line
                // and the rest is passed to splitStringByNumbers with maxNameLength, each returned
                // piece on its own wide line. For example, a 70-character comment puts 20
                // characters beside the label and sends the remaining 50 to be split. A comment of
                // exactly 20 characters stays on one line.
                if (comment.length() > 20) {
                    String commentStart = comment.substring(0, 20);
                    commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_comment_label), commentStart, type));

                    List<String> commentLines = PBLStringUtils.splitStringByNumbers(comment.substring(20), maxNameLength);
                    for (String commentLine : commentLines) {
                        commandList.add(new PosnetSuperFormLine(printer, wideWidth, commentLine, type));
                    }

                } else {
                    commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_comment_label), comment, type));
                }
            }
        }

        commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_order_count), String.valueOf(report.getOrdersCount()), type));
        commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_payments_count), String.valueOf(report.getPaymentsCount()), type));
        commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.card_payment_count_title), String.valueOf(report.getCreditCardCount()), type));
        // The delivery count uses the same module and driver-order condition as the driver
        // section, so the two appear together.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && report.hasDriverOrders()) {
            commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.delivery_count_title), String.valueOf(report.getDeliveryCount()), type));
        }

        if (report.getType() != CashReport.CashReportType.driver && report.getType() != CashReport.CashReportType.driver_shift) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, app.getCurrentLocation())) {
                // Open-order figures need a report type other than driver, the open_orders module
                // and a non-null count; the line after them adds a blank separator.
                if (report.getOpenOrdersCount() != null) {
                    commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_open_order_count_short), type));
                    commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", String.valueOf(report.getOpenOrdersCount()), type));
                    commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_open_order_price_short), type));
                    commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", PBLStringUtils.getMoneyString(report.getOpenOrderPrice(), app, true), type));
                    commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));
                }
            }
        }

        // Takings and the final total always print; the delivery sum uses the driver-order
        // condition again, while the card value and stop state always print as label and value
        // pairs.
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_takings), PBLStringUtils.getMoneyString(report.getIncome(), app, true), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, app.getString(R.string.report_cash_final_state_total), PBLStringUtils.getMoneyString(report.getFinalValueTotal(), app, true), type));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && report.hasDriverOrders()) {
            commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.delivery_entry_title), type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", PBLStringUtils.getMoneyString(report.getDeliverySum(), app, true), type));
        }
        commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.card_payment_entry_title), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", PBLStringUtils.getMoneyString(report.getCreditCardValue(), app, true), type));
        commandList.add(new PosnetSuperFormLine(printer, wideWidth, app.getString(R.string.report_cash_stopstate_label), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", PBLStringUtils.getMoneyString(report.getFinalValue(), app, true), type));
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, "\n", type));

    }


    /**
     * Appends one entry as a name with its value and count, splitting it over two lines when it
     * would not fit. The value string has no space before the parenthesis, unlike the other count
     * lines, which shortens it by one character.
     */
    public final void addEntry(CashReportEntries entries, boolean mode) {
        String valuePlusCount = String.format(Locale.getDefault(), "%s(%d)", PBLStringUtils.getMoneyString(entries.getValue(), app, true), entries.getPaymentCount());
        // Names too long for one line get the value printed on a separate line
        if (mode && entries.getNameForPrint() != null && entries.getNameForPrint().length() + valuePlusCount.length() + 2 > maxNameLength) {
            commandList.add(new PosnetSuperFormLine(printer, wideWidth, entries.getNameForPrint() + ":", "", type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", valuePlusCount, type));
            return;
        }
        // Without the mode only the name's length counts: a name of 38 or more characters splits
        // when maxNameLength is 38, whatever the value length.
        if (!mode && entries.getNameForPrint() != null && entries.getNameForPrint().length() >= maxNameLength) {
            commandList.add(new PosnetSuperFormLine(printer, wideWidth, entries.getNameForPrint() + ":", "", type));
            commandList.add(new PosnetSuperFormLine(printer, normalWidth, "", valuePlusCount, type));
            return;
        }
        // A null name skips both checks and reaches this single-line form.
        commandList.add(new PosnetSuperFormLine(printer, normalWidth, entries.getNameForPrint() + ":", valuePlusCount, type));
    }

    /**
     * Adds the empty-section placeholder; callers pass their old-format mode flag as escp.
     */
    public final void addEmptyMessage(boolean escp) {
        commandList.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.clients_data_empty), escp));
    }

    /**
     * Returns the list instance built by initMessage without copying it, so it reflects the latest
     * call to initMessage.
     */
    public List<AbstractCommand> getCommands() {
        return commandList;
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // The superclass handling runs first, then app transactions also get a confirmation sent
        // to the originating device.
        super.onPostExecute(status, response, app, transaction);
        if (transaction.isAppTransaction()) {
            try {
                // The status and raw response are forwarded with the command's print type; an
                // IOException is only logged, so a failed confirmation does not propagate to the
                // caller.
                AppSendConnectionUtils.sendPrintConfirmation(app, status, transaction.getDevice(), transaction, type, false, response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    }
}
