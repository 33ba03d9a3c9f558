/*
 * Builds the print job for a non-fiscal thermal cash report as an ordered list of sub-commands
 * rather than a single message string. The constructor calls initMessage, which fixes the form
 * layout numbers and then appends the opening form, a header, the report's entries grouped into
 * sections, and a summary from addSummarize, followed by the end-of-form and print-confirmation
 * commands. The helpers addCashEntry, addEmptyEntry, addKPAndKW and addSummarize all append to the
 * shared commands list using the current formNumber and formLine. For that reason the layout
 * switch must run before anything is appended. Callers read the finished job through getCommands.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as a container command: the text sent to the printer lives in the ThermalFormLineCommand
 * and form-control objects collected in commands, not in this object's own message.
 */
public class ThermalCashReportCommand extends ThermalAbstractCommand {

    /**
     * Default form layout values, used unless the printer supports the old non-fiscal format.
     * Every line command copies these at construction, so changing them after initMessage has run
     * does not affect lines already added.
     */
    public int formNumber = 42;
    public int formHeader = 1;
    public int formLine = 69;

    /**
     * Filled by initMessage and appended to by every add helper. It is null until initMessage
     * runs, so the helpers must not be called before that.
     */
    public List<AbstractCommand> commands;
    public CashReport report;
    public POSlibApp app;

    /**
     * app and report are assigned before initMessage is called because building the command list
     * reads both. The order number comes from PBLDbUtils and is set on a fresh Order, which the
     * final confirm-print command carries.
     */
    public ThermalCashReportCommand(Printer printer, CashReport report, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.app = app;
        this.report = report;
        this.order = new Order();
        this.order.setOrderNo(PBLDbUtils.getOrderNo());
        // initMessage returns null, so message ends up null. The actual output is the commands
        // list built as a side effect.
        this.message = initMessage();
    }

    /**
     * Rebuilds commands from scratch on each call, so calling it again discards earlier commands
     * rather than appending to them. Nearly every printed item is a label line followed by a
     * separate value line, and each is its own ThermalFormLineCommand.
     */
    @Override
    public String initMessage() {
        // This must happen before the first command is created, because each command captures
        // formNumber and formLine when it is constructed. In old-format mode the layout becomes
        // 22/2/14 in place of 42/1/69.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)){
            this.formNumber = 22;
            this.formHeader = 2;
            this.formLine = 14;
        }

        commands = new LinkedList<>();

        //Start form
        commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, new Order(), type));
        //Empty line
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        // Picks the report title from the report type. A type without a case here adds no title
        // line, but the empty lines around it are still added.
        switch (report.getType()) {
            case cashier:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.reports_dialog_fragment_cashier_details)
                        )
                );
                break;
            case shift:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.reports_dialog_fragment_shift_details)
                        )
                );
                break;
            case tablet:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.reports_dialog_fragment_tablet_details)
                        )
                );
                break;
            case driver:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.reports_dialog_fragment_driver_details)
                        )
                );
                break;
            case driver_shift:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.reports_dialog_fragment_driver_shift_details)
                        )
                );
                break;
        }
        // The second switch prints who or what the report covers. Cashier and driver reports show
        // a person's name, shift and driver-shift reports show the current location's name, and
        // tablet reports show the terminal id.
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        switch (report.getType()) {
            case cashier:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_general_cashier_label)
                        )
                );
                // The cashier is refreshed before its name is read, so the printed name reflects
                // the stored record rather than whatever copy the report holds.
                report.getCashier().refresh();
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                String.valueOf(report.getCashier().getFullNameOrEmail())
                        )
                );
                break;
            // Driver-shift and shift reports fall through to the same branch and print the current
            // location from app, not from the report.
            case driver_shift:
            case shift:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_general_tablet_location)
                        )
                );
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                String.valueOf(app.getCurrentLocation().getName())
                        )
                );
                break;
            case tablet:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_general_tablet_label)
                        )
                );
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                String.valueOf(report.getTerminalId())
                        )
                );
                break;
            case driver:
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_general_driver_label)
                        )
                );
                report.getCashier().refresh();
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                String.valueOf(report.getCashier().getFullNameOrEmail())
                        )
                );
                break;
        }

        // The start time is always printed. The end time is printed only when getEndsAt is
        // non-null, so a report without an end time prints just the start time.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_general_starttime_label)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        PBLStringUtils.getDateTimeString(report.getStartsAt())
                )
        );

        if (report.getEndsAt() != null) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_general_end_time_label)
                    )
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            PBLStringUtils.getDateTimeString(report.getEndsAt())
                    )
            );
        }
        // Internal operations section. It collects payment-method entries with receipt type none,
        // plus paid and refunded refundable-deposit payment entries.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_internal_operation)
                )
        );

        // This flag tracks whether a section printed anything. If nothing matches, addEmptyEntry
        // prints a placeholder line so the section heading never stands alone. The same flag is
        // reset before each later section that uses it.
        boolean emptyEntries = true;
        for (CashReportEntries entries : report.getEntries()) {
            // The closing isDeposit check applies to the whole OR group, so deposit entries are
            // left out even for the refundable-deposit payment types. Deposit payment entries are
            // printed later, in the paid-deposits section.
            if (((PaymentType.none.equals(entries.getReceiptType()) && CashReportEntries.EntriesType.payment_method.equals(entries.getType()))
                    || CashReportEntries.EntriesType.paid_refundable_deposits_payment.equals(entries.getType())
                    || CashReportEntries.EntriesType.refunded_refundable_deposits_payment.equals(entries.getType()))
                    && !entries.isDeposit()) {
                addCashEntry(entries);
                emptyEntries = false;
            }
        }
        if (emptyEntries) {
            addEmptyEntry();
        }

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_cashless_operation)
                )
        );
        // Cashless section: payment-method, non-deposit entries whose receipt type is neither none
        // nor cash. For example, an entry with receipt type cash goes to the cash section instead,
        // and one with type none went to the internal section above.
        emptyEntries = true;
        for (CashReportEntries entries : report.getEntries()) {
            if (!(PaymentType.none.equals(entries.getReceiptType())
                    || PaymentType.cash.equals(entries.getReceiptType()))
                    && CashReportEntries.EntriesType.payment_method.equals(entries.getType())
                    && !entries.isDeposit()) {
                addCashEntry(entries);
                emptyEntries = false;
            }
        }
        if (emptyEntries) {
            addEmptyEntry();
        }

        // The cash section always starts with start cash, paid-in and paid-out totals from
        // addKPAndKW. Unlike the sections above it, it gets no placeholder when no cash entries
        // match.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_cash_operation)
                )
        );
        addKPAndKW();
        // Only cash-receipt, payment-method, non-deposit entries qualify here. Together with the
        // two loops above, every non-deposit payment-method entry lands in exactly one of the
        // three sections: receipt type none, cash, or anything else.
        for (CashReportEntries entries : report.getEntries()) {
            if ((PaymentType.cash.equals(entries.getReceiptType())) && CashReportEntries.EntriesType.payment_method.equals(entries.getType()) && !entries.isDeposit()) {
                addCashEntry(entries);
            }
        }

        // The driver section appears only when the delivery_settlement module is enabled for the
        // current location and the report has driver orders. addSummarize uses the same pair of
        // checks for the delivery count and delivery sum, so these lines appear together or not at
        // all.
        if (PBLUtils.isModuleEnabled(
                DisabledModule.ModuleType.delivery_settlement,
                app.getCurrentLocation()
        ) && report.hasDriverOrders()) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_button_checkbox_driver).toUpperCase()
                    )
            );
            for (CashReportEntries entries : report.getEntries()) {
                if (CashReportEntries.EntriesType.driver.equals(entries.getType())) {
                    addCashEntry(entries);
                }
            }
        }
        // Discounts, deposits, tips and refundable deposits are printed only for report types
        // other than driver and driver_shift. Driver reports go straight from the driver section
        // to refunds.
        if (report.getType() != CashReport.CashReportType.driver && report.getType() != CashReport.CashReportType.driver_shift) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_discounts)
                    )
            );
            emptyEntries = true;
            for (CashReportEntries entries : report.getEntries()) {
                if (entries.getType() == CashReportEntries.EntriesType.discount_type) {
                    addCashEntry(entries);
                    emptyEntries = false;
                }
            }
            if (emptyEntries) {
                addEmptyEntry();
            }
            // The discount-increase line is printed only when the count is above zero. The total
            // is multiplied by -1.0 before formatting, so a stored total of 5.0 with count 2
            // prints as the money string for -5.0 followed by " (2)".
            if (report.getDiscountIncreaseCount() > 0) {
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase()
                        )
                );
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                String.format(
                                        Locale.getDefault(),
                                        "%s (%d)",
                                        PBLStringUtils.getMoneyString(-1.0 * report.getDiscountIncreaseTotal(), app, true),
                                        report.getDiscountIncreaseCount()
                                )
                        )
                );
            }
            // Deposits need both the deposits module and report.isDeposit(). Only deposit_method
            // entries are listed here, and an empty list prints just the heading with no
            // placeholder.
            if (PBLUtils.isModuleEnabled(
                    DisabledModule.ModuleType.deposits,
                    app.getCurrentLocation()
            ) && report.isDeposit()) {
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_deposites)
                        )
                );
                for (CashReportEntries entries : report.getEntries()) {
                    if (CashReportEntries.EntriesType.deposit_method == entries.getType()) {
                        addCashEntry(entries);
                    }
                }
            }
            // The paid-deposits section lists the payment-method entries that have isDeposit set.
            // These are exactly the entries the internal, cashless and cash sections left out.
            if (PBLUtils.isModuleEnabled(
                    DisabledModule.ModuleType.deposits,
                    app.getCurrentLocation()
            ) && report.isPaidDeposit()) {
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_paid_deposites)
                        )
                );
                for (CashReportEntries entries : report.getEntries()) {
                    if (entries.getType() == CashReportEntries.EntriesType.payment_method && entries.isDeposit()) {
                        addCashEntry(entries);
                    }
                }
            }
            // Tips are printed only when the tips module is enabled and report.isTips() is true.
            // The section lists tip_method entries.
            if (PBLUtils.isModuleEnabled(
                    DisabledModule.ModuleType.tips,
                    app.getCurrentLocation()
            ) && report.isTips()) {
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.report_cash_tips)
                        )
                );
                for (CashReportEntries entries : report.getEntries()) {
                    if (CashReportEntries.EntriesType.tip_method == entries.getType()) {
                        addCashEntry(entries);
                    }
                }
            }

            // The two refundable-deposit sections depend only on the module flag, not on any
            // report predicate. When the module is on, both always print, with a placeholder if
            // they are empty.
            if (PBLUtils.isModuleEnabled(
                    DisabledModule.ModuleType.refundable_deposits,
                    app.getCurrentLocation()
            )) {
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.refundable_deposit_title).toUpperCase()
                        )
                );
                emptyEntries = true;
                for (CashReportEntries entries : report.getEntries()) {
                    if (CashReportEntries.EntriesType.paid_refundable_deposit == entries.getType()) {
                        addCashEntry(entries);
                        emptyEntries = false;
                    }
                }
                if (emptyEntries) {
                    addEmptyEntry();
                }
            }

            if (PBLUtils.isModuleEnabled(
                    DisabledModule.ModuleType.refundable_deposits,
                    app.getCurrentLocation()
            )) {
                commands.add(
                        new ThermalFormLineCommand(
                                printer,
                                formNumber,
                                formLine,
                                type,
                                app.getString(R.string.refundable_deposit_title_refunded).toUpperCase()
                        )
                );
                emptyEntries = true;
                for (CashReportEntries entries : report.getEntries()) {
                    if (CashReportEntries.EntriesType.refunded_refundable_deposit == entries.getType()) {
                        addCashEntry(entries);
                        emptyEntries = false;
                    }
                }
                if (emptyEntries) {
                    addEmptyEntry();
                }
            }
        }


        // Refunds, fiscal printouts and the summary are printed for every report type, including
        // driver reports.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_refund_operation)
                )
        );
        emptyEntries = true;
        for (CashReportEntries entries : report.getEntries()) {
            if (CashReportEntries.EntriesType.refund_method == entries.getType()) {
                addCashEntry(entries);
                emptyEntries = false;
            }
        }
        if (emptyEntries) {
            addEmptyEntry();
        }

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.fiscal_report_entry_title)
                )
        );
        emptyEntries = true;
        for (CashReportEntries entries : report.getEntries()) {
            // Printout entries are included only when isActive is true. Inactive ones are skipped
            // and do not clear the empty flag.
            if (CashReportEntries.EntriesType.printout == entries.getType() && entries.isActive()) {
                addCashEntry(entries);
                emptyEntries = false;
            }
        }
        if (emptyEntries) {
            addEmptyEntry();
        }

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_summary)
                )
        );
        // addSummarize relies on formNumber and formLine already being settled and on commands
        // being non-null. Both were ensured at the start of this method.
        addSummarize();
        // The closing sequence is an empty line, then the end of the form with the non-fiscal
        // alert, then the print confirmation carrying this.order. This order keeps the
        // confirmation after the form is closed.
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        commands.add(new ThermalEndFormCommand(printer, formNumber, OrderPrintType.cash_report, AlertType.nonFiscalizationAlert));
        commands.add(new ThermalAppConfirmPrint(printer, order, OrderPrintType.cash_report));
        return null;
    }

    /**
     * Returns no raw command string, because the job is delivered through getCommands as separate
     * sub-commands.
     */
    @Override
    public String getCommand() {
        return null;
    }

    /**
     * No checksum is produced here, matching the absence of a command string of its own.
     */
    @Override
    public boolean hasChecksum() {
        return false;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller affect the commands
     * that will be printed.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }

    /**
     * Each entry takes two lines: its print name with a colon added, passed to shorten with a
     * limit of 31, then its value and count. For example, a value of 12.5 with a count of 3 gives
     * the money string for 12.5 followed directly by "(3)", with no space, unlike the "%s (%d)"
     * lines elsewhere. Appends to commands, so it requires initMessage to have created the list.
     */
    public final void addCashEntry(CashReportEntries entries) {

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        PBLStringUtils.shorten(
                                entries.getNameForPrint() + ":",
                                31
                        )
                )
        );

        final String countValue = String.format(
                Locale.getDefault(),
                "%s(%d)",
                PBLStringUtils.getMoneyString(entries.getValue(), app, true),
                entries.getPaymentCount()
        );

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        countValue
                )
        );
    }

    /**
     * Prints the localized "empty" text as a single line, used when a section heading would
     * otherwise have nothing under it.
     */
    public final void addEmptyEntry() {
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.clients_data_empty)
                )
        );
    }

    /**
     * Shift reports skip the start-cash lines. All report types get the paid-in and paid-out
     * totals, each formatted as a money string, a space, then the count in parentheses.
     */
    public final void addKPAndKW() {
        if (report.getType() != CashReport.CashReportType.shift) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_startcash_label)
                    )
            );
            // Uses Locale.getDefault so both the grouping of the money string and the %d digits
            // follow the device's locale.
            final String startCashValue = String.format(
                    Locale.getDefault(),
                    "%s (%d)",
                    PBLStringUtils.getMoneyString(report.getInitialValue(), app, true),
                    report.getPaidInCount()
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            startCashValue
                    )
            );
        }

        // Paid-in value and count both come from the report and are formatted the same way as the
        // start-cash value above.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_button_entries_plus)
                )
        );
        final String paidInValue = String.format(
                Locale.getDefault(),
                "%s (%d)",
                PBLStringUtils.getMoneyString(report.getPaidIn(), app, true),
                report.getPaidInCount()
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        paidInValue
                )
        );

        // The paid-out line uses getPaidOut and getPaidOutCount, which are kept separate from the
        // paid-in figures.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_button_entries_minus)
                )
        );
        final String paidOutValue = String.format(
                Locale.getDefault(),
                "%s (%d)",
                PBLStringUtils.getMoneyString(report.getPaidOut(), app, true),
                report.getPaidOutCount()
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        paidOutValue
                )
        );
    }

    /**
     * Shift reports skip the counted-cash and comment lines. All types then get order, payment and
     * card counts, optional delivery and open-order figures, and the takings, totals and final
     * state as money strings.
     */
    public final void addSummarize() {
        if (report.getType() != CashReport.CashReportType.shift) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_count_label)
                    )
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            PBLStringUtils.getMoneyString(report.getCounted(), app, true)
                    )
            );
            // The label and the comment share one line, separated by a space. With String.format,
            // a null comment prints as the text "null".
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            String.format("%s %s", app.getString(R.string.report_cash_comment_label), report.getComment())
                    )
            );
        }

        // These counts are printed with String.valueOf and no money formatting. For example, 7
        // orders prints as "7".
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_order_count)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        String.valueOf(report.getOrdersCount())
                )
        );

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_payments_count)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        String.valueOf(report.getPaymentsCount())
                )
        );

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.card_payment_count_title)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        String.valueOf(report.getCreditCardCount())
                )
        );

        // Same module-and-driver-orders condition as the driver section in initMessage, so the
        // delivery count appears only alongside that section.
        if (PBLUtils.isModuleEnabled(
                DisabledModule.ModuleType.delivery_settlement,
                app.getCurrentLocation()
        ) && report.hasDriverOrders()) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.delivery_count_title)
                    )
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            String.valueOf(report.getDeliveryCount())
                    )
            );
        }

        // Open orders are shown only for non-driver report types when the open_orders module is
        // enabled and getOpenOrdersCount is not null. A null count hides both the count and the
        // price lines.
        if (report.getType() != CashReport.CashReportType.driver &&
                report.getType() != CashReport.CashReportType.driver_shift &&
                PBLUtils.isModuleEnabled(
                        DisabledModule.ModuleType.open_orders,
                        app.getCurrentLocation()
                ) && report.getOpenOrdersCount() != null) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_open_order_count)
                    )
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            String.valueOf(report.getOpenOrdersCount())
                    )
            );

            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.report_cash_open_order_price_short)
                    )
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            PBLStringUtils.getMoneyString(
                                    report.getOpenOrderPrice(),
                                    app,
                                    true
                            )
                    )
            );
        }


        // Takings and the final total are printed for every report type, each as a money string
        // through getMoneyString.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_takings)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        PBLStringUtils.getMoneyString(report.getIncome(), app, true)
                )
        );

        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_final_state_total)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        PBLStringUtils.getMoneyString(report.getFinalValueTotal(), app, true)
                )
        );


        // The delivery sum is printed under the same delivery_settlement and driver-order
        // condition as the delivery count above.
        if (PBLUtils.isModuleEnabled(
                DisabledModule.ModuleType.delivery_settlement,
                app.getCurrentLocation()
        ) && report.hasDriverOrders()) {
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            app.getString(R.string.delivery_entry_title)
                    )
            );
            commands.add(
                    new ThermalFormLineCommand(
                            printer,
                            formNumber,
                            formLine,
                            type,
                            PBLStringUtils.getMoneyString(report.getDeliverySum(), app, true)
                    )
            );
        }

        // The card payment value is always printed, even when the card count printed earlier is
        // zero.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.card_payment_entry_title)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        PBLStringUtils.getMoneyString(report.getCreditCardValue(),
                                app,
                                true
                        )
                )
        );

        // The final state comes from getFinalValue and closes the summary. It is printed after the
        // card value and before the empty line and end-of-form commands that initMessage appends.
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        app.getString(R.string.report_cash_stopstate_label)
                )
        );
        commands.add(
                new ThermalFormLineCommand(
                        printer,
                        formNumber,
                        formLine,
                        type,
                        PBLStringUtils.getMoneyString(report.getFinalValue(), app, true)
                )
        );
    }
}
