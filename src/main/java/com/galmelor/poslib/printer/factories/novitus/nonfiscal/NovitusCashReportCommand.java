/*
 * Builds the printer command list for a cash report on a Novitus device, as non-fiscal form lines.
 * The constructor calls initMessage, which picks layout sizes from the printer, then appends the
 * following in order: a totalizers status command, the form start, headers, entry sections
 * filtered from the report's entries, a summary, the form end and a print-confirmation command.
 * The helpers addEntry, addNoEntries, addPaidInOut, addSummary and addWrappedLines all append to
 * the shared commands list using the current lineWidth, lineSpacing and columnWidth. Callers read
 * the result through getCommands.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * This is main command factory for printing cash report on
 * Novitus device.
 * </p>
 * <p>
 * This command requires cash report data with aggregated
 * counters and values and a printer.
 * </p>
 *
 */
public class NovitusCashReportCommand extends NovitusAbstractCommand {
    /**
     * Report data read by every section builder; it must be set before initMessage runs.
     */
    public final CashReport cashReport;
    /**
     * Ordered command list that initMessage fills; it is a raw List, and getCommands hands it out
     * as List<AbstractCommand> without copying.
     */
    public List commands;
    /**
     * Default form width, passed to every form command; initMessage lowers it to 22 for old-format
     * or thermal printers.
     */
    public int lineWidth = 200;
    /**
     * Only used for the form start command; initMessage sets it to 2 for old-format or thermal
     * printers.
     */
    public int leftMargin = 0;
    public int lineSpacing = 0;
    /**
     * Maximum characters per text line, used to shorten entry names and to wrap the comment;
     * initMessage lowers it from 38 to 31 for old-format or thermal printers.
     */
    public int columnWidth = 38;
    /**
     * Supplies localized labels, money formatting context and the current location for module
     * checks.
     */
    public final POSlibApp app;

    /**
     * app and cashReport are assigned before initMessage is called, because initMessage reads
     * both; the cash_report print type goes to the superclass.
     */
    public NovitusCashReportCommand(final Printer printer, final CashReport cashReport, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.app = app;
        this.cashReport = cashReport;
        // initMessage returns null here, so message holds null; its real output is the commands
        // list it builds.
        this.message = initMessage();
    }

    /**
     * Prints one entry as two lines: the name plus a colon, cut to columnWidth, and then the money
     * value with the payment count. For example, a value of 12.50 and a count of 3 give the money
     * string followed by "(3)", with no space between them.
     */
    private void addEntry(CashReportEntries entries) {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.shorten(entries.getNameForPrint() + ":", columnWidth)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.format(Locale.getDefault(), "%s(%d)", PBLStringUtils.getMoneyString(entries.getValue(), app, true), entries.getPaymentCount())));
    }

    /**
     * Placeholder line used when a section's filter matches no entries, so the section header is
     * never left without content.
     */
    private void addNoEntries() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.clients_data_empty)));
    }

    /**
     * The start-cash lines are left out for shift reports; paid-in and paid-out totals with their
     * counts are always printed. Their "%s (%d)" format has a space before the count, unlike
     * addEntry.
     */
    private void addPaidInOut() {
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_startcash_label)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.format("%s", PBLStringUtils.getMoneyString(cashReport.getInitialValue(), app, true))));
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_button_entries_plus)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getPaidIn(), app, true), cashReport.getPaidInCount())));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_button_entries_minus)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getPaidOut(), app, true), cashReport.getPaidOutCount())));
    }

    /**
     * Appends the closing totals as label/value line pairs. Optional pairs depend on the report
     * type, on modules enabled for the current location, and on data being present.
     */
    private void addSummary() {
        // Counted cash and the comment appear only on non-shift reports.
        if (cashReport.getType() != CashReport.CashReportType.shift) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_count_label)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getCounted(), app, true)));

            if (cashReport.getComment() != null) {
                // When the label, one space and the comment together exceed columnWidth, the first
                // line holds the label and as much of the comment as fits, and the rest is
                // wrapped. For example, with a 9-character label and columnWidth 38, a
                // 50-character comment gets 28 characters on the first line (38 - 9 - 1) and the
                // remaining 22 on one wrapped line.
                if (1 + cashReport.getComment().length() + app.getString(R.string.report_cash_comment_label).length() > columnWidth) {//+1 are extra space before value in key-value construction
                    // This relies on the label being shorter than columnWidth, so the length is
                    // not negative and the substring calls below stay in range.
                    int commentLineLength = columnWidth - app.getString(R.string.report_cash_comment_label).length() - 1;
                    commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_comment_label) + " " + cashReport.getComment().substring(0, commentLineLength)));
                    addWrappedLines(commands, cashReport.getComment().substring(commentLineLength));
                } else {
                    commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_comment_label) + " " + cashReport.getComment()));
                }
            }
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_order_count)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getOrdersCount())));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_payments_count)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getPaymentsCount())));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.card_payment_count_title)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getCreditCardCount())));
        // Uses the same condition as the driver section in initMessage and the delivery sum below:
        // the delivery settlement module must be enabled and the report must have driver orders.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.delivery_count_title)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getDeliveryCount())));
        }
        // Open orders are shown only on non-driver reports, when the open orders module is enabled
        // and the open orders count is not null.
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, app.getCurrentLocation()) && cashReport.getOpenOrdersCount() != null) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_open_order_count)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getOpenOrdersCount())));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_open_order_price_short)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getOpenOrderPrice(), app, true)));
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_takings)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getIncome(), app, true)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_final_state_total)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getFinalValueTotal(), app, true)));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.delivery_entry_title)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getDeliverySum(), app, true)));
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.card_payment_entry_title)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getCreditCardValue(), app, true)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_stopstate_label)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getMoneyString(cashReport.getFinalValue(), app, true)));
    }

    /**
     * Returns the live list built in the constructor; changes made through it affect later reads.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    /**
     * Layout values are chosen first, because every command created below captures lineWidth,
     * lineSpacing or columnWidth at the time it is built.
     */
    @Override
    public String initMessage() {
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            lineWidth = 22;
            leftMargin = 2;
            lineSpacing = 14;
            columnWidth = 31;
        }
        // A new list is created on each call, so calling initMessage again rebuilds the commands
        // instead of appending to them.
        commands = new LinkedList<>();
        // The totalizers status command comes before the form start, so it runs ahead of any
        // printed line.
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        commands.add(new NovitusStartFormCommand(printer, lineWidth, leftMargin, order, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        // Title line for each report type; the switch has no default, so a type not listed adds no
        // title.
        switch (cashReport.getType()) {
            case cashier:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.reports_dialog_fragment_cashier_details)));
                break;
            case shift:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.reports_dialog_fragment_shift_details)));
                break;
            case tablet:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.reports_dialog_fragment_tablet_details)));
                break;
            case driver:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.reports_dialog_fragment_driver_details)));
                break;
            case driver_shift:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.reports_dialog_fragment_driver_shift_details)));
                break;
        }
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        // Identity header: cashier and driver reports print the cashier's name after refresh is
        // called, tablet reports print the terminal id, and shift and driver_shift reports share
        // the current location name.
        switch (cashReport.getType()) {
            case cashier:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_general_cashier_label)));
                cashReport.getCashier().refresh();
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getCashier().getSanitizedFullNameOrEmail())));
                break;
            case tablet:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_general_tablet_label)));
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getTerminalId())));
                break;
            case shift:
            case driver_shift:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_general_tablet_location)));
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(app.getCurrentLocation().getName())));
                break;
            case driver:
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_general_driver_label)));
                cashReport.getCashier().refresh();
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.valueOf(cashReport.getCashier().getSanitizedFullNameOrEmail())));
                break;
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_general_starttime_label)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getDateTimeString(cashReport.getStartsAt())));
        // The end time is printed only when the report has one.
        if (cashReport.getEndsAt() != null) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_general_end_time_label)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, PBLStringUtils.getDateTimeString(cashReport.getEndsAt())));
        }
        // Internal operations section; emptyArray records whether any entry matched, so that the
        // placeholder can be added.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_internal_operation)));
        boolean emptyArray = true;
        for (CashReportEntries entries : cashReport.getEntries()) {
            // The && operator binds tighter than ||, so this matches payment methods with receipt
            // type none, or either refundable-deposit payment type. The outer parentheses then
            // require every match to be a non-deposit entry.
            if ((entries.getReceiptType() == PaymentType.none && entries.getType() == CashReportEntries.EntriesType.payment_method || entries.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment || entries.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) && !entries.isDeposit()) {
                addEntry(entries);
                emptyArray = false;
            }
        }
        if (emptyArray) {
            addNoEntries();
        }
        // Cashless section: payment-method entries whose receipt type is neither none nor cash,
        // and which are not deposits.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_cashless_operation)));
        emptyArray = true;
        for (CashReportEntries entries : cashReport.getEntries()) {
            if (entries.getReceiptType() != PaymentType.none && entries.getReceiptType() != PaymentType.cash && entries.getType() == CashReportEntries.EntriesType.payment_method && !entries.isDeposit()) {
                addEntry(entries);
                emptyArray = false;
            }
        }
        if (emptyArray) {
            addNoEntries();
        }
        // The cash section never uses the placeholder, because addPaidInOut always prints lines
        // before the cash payment entries.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_cash_operation)));
        addPaidInOut();
        for (CashReportEntries entries : cashReport.getEntries()) {
            if (entries.getReceiptType() == PaymentType.cash && entries.getType() == CashReportEntries.EntriesType.payment_method && !entries.isDeposit()) {
                addEntry(entries);
            }
        }
        // The driver section header is upper-cased and followed by driver-type entries only; there
        // is no placeholder, so it may end up with no entries under it.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && cashReport.hasDriverOrders()) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_button_checkbox_driver).toUpperCase()));
            for (CashReportEntries entries : cashReport.getEntries()) {
                if (entries.getType() == CashReportEntries.EntriesType.driver) {
                    addEntry(entries);
                }
            }
        }
        // Driver and driver_shift reports skip discounts, deposits, tips and refundable-deposit
        // sections entirely.
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_discounts)));
            emptyArray = true;
            for (CashReportEntries entries : cashReport.getEntries()) {
                if (entries.getType() == CashReportEntries.EntriesType.discount_type) {
                    addEntry(entries);
                    emptyArray = false;
                }
            }
            if (emptyArray) {
                addNoEntries();
            }
            // The increase total is multiplied by -1.0 before formatting, so it prints with the
            // opposite sign to its stored value; the pair appears only when the increase count is
            // positive.
            if (cashReport.getDiscountIncreaseCount() > 0) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase()));
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(cashReport.getDiscountIncreaseTotal() * -1.0, app, true), cashReport.getDiscountIncreaseCount())));
            }
            // The deposits section needs both the deposits module and the report-level deposit
            // flag; it lists deposit_method entries with no placeholder.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && cashReport.isDeposit()) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_deposites)));
                for (CashReportEntries entries : cashReport.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.deposit_method) {
                        addEntry(entries);
                    }
                }
            }
            // Paid deposits are payment-method entries flagged as deposits, which the earlier
            // payment sections exclude.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && cashReport.isPaidDeposit()) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_paid_deposites)));
                for (CashReportEntries entries : cashReport.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.payment_method && entries.isDeposit()) {
                        addEntry(entries);
                    }
                }
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, app.getCurrentLocation()) && cashReport.isTips()) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_tips)));
                for (CashReportEntries entries : cashReport.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.tip_method) {
                        addEntry(entries);
                    }
                }
            }
            // The paid and refunded refundable-deposit sections are each gated only by the module,
            // so both headers print, with placeholders, even when the report has no such entries.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.refundable_deposit_title).toUpperCase()));
                emptyArray = true;
                for (CashReportEntries entries : cashReport.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                        addEntry(entries);
                        emptyArray = false;
                    }
                }
                if (emptyArray) {
                    addNoEntries();
                }
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.refundable_deposit_title_refunded).toUpperCase()));
                emptyArray = true;
                for (CashReportEntries entries : cashReport.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                        addEntry(entries);
                        emptyArray = false;
                    }
                }
                if (emptyArray) {
                    addNoEntries();
                }
            }
        }
        // The refunds section is printed for every report type.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_refund_operation)));
        emptyArray = true;
        for (CashReportEntries entries : cashReport.getEntries()) {
            if (entries.getType() == CashReportEntries.EntriesType.refund_method) {
                addEntry(entries);
                emptyArray = false;
            }
        }
        if (emptyArray) {
            addNoEntries();
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.fiscal_report_entry_title)));
        emptyArray = true;
        for (CashReportEntries entries : cashReport.getEntries()) {
            // Printout entries count only when they are active.
            if (entries.getType() == CashReportEntries.EntriesType.printout && entries.isActive()) {
                addEntry(entries);
                emptyArray = false;
            }
        }
        if (emptyArray) {
            addNoEntries();
        }
        // The summary header comes before addSummary, which appends the totals; after it, an empty
        // line, the form end and the print confirmation close the sequence.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, app.getString(R.string.report_cash_summary)));
        addSummary();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        // The form end uses the cash_report type and the non-fiscalization alert.
        commands.add(new NovitusEndFormCommand(printer, lineWidth, OrderPrintType.cash_report, AlertType.nonFiscalizationAlert));
        // The confirmation command is the last command in the list.
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.cash_report));

        return null;
    }

    /**
     * Splits text into lines of at most columnWidth characters and adds them to the list.
     */
    public final void addWrappedLines(List lines, String text) {
        // Any exception while splitting is logged and swallowed; lines added before the failure
        // stay in the list.
        try {
            int length = text.length();
            // Number of lines is the whole chunks plus one for a partial remainder. For example,
            // 40 characters with columnWidth 31 gives 1 + 1 = 2 lines (31 and 9 characters), and
            // exactly 62 characters gives 2 lines with no increment.
            int numberOfLines = length / columnWidth;
            // The second test covers empty text: 0 / 31 = 0 with no remainder, so it forces one
            // line, which prints an empty string.
            if (length % columnWidth != 0 || numberOfLines + 1 <= 1) {
                numberOfLines++;
            }
            for (int i = 0; i < numberOfLines; i++) {
                // The last line runs to the end of the text, so it takes the partial remainder;
                // earlier lines each take exactly columnWidth characters.
                if (i == numberOfLines - 1) {
                    lines.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, text.subSequence(columnWidth * i, text.length()).toString()));
                } else {
                    lines.add(new NovitusFormLineCommand(printer, lineWidth, lineSpacing, type, text.subSequence(columnWidth * i, columnWidth * i + columnWidth).toString()));
                }
            }
        } catch (Exception e) {
            Log.e(NovitusCashEntryCommand.class.getName(), e.toString(), e);
        }
    }

}
