/*
 * Renders a cash report as a list of one-row bitmaps in printed order and hands them to a printer
 * as raw bytes or as a Base64 PNG string. The report-based constructor calls initMessage, which
 * runs buildReport. buildReport walks the report's entries in fixed sections, each opened by a
 * centred header, and appends rows through addOwnerLine, addEntry, addNoDataLine, addCashBalance
 * and addTotals. All of these write to the shared bitmaps list, so the order of the calls is the
 * order on paper. getBytes and getMessage each join that list into one image as wide as the
 * printer's translated width, while setMessage decodes a Base64 image and appends it as a further
 * row.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.util.Base64;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnBitmapPrint;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingFontSize;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts both as the printer-response callback and as the bitmap source for printing, and registers
 * itself with the superclass as a cash_report command.
 */
public class EPosCashReportBitmapCommand extends EPosAbstractCommand implements OnAppPrinterResponse, OnBitmapPrint {
    public POSlibApp app;
    public CashReport cashReport;
    /**
     * Holds every rendered row in print order. The list reference is final, but its contents grow
     * as buildReport and setMessage append rows.
     */
    public final List<Bitmap> bitmaps = new ArrayList<>();

    public EPosCashReportBitmapCommand(Printer printer, CashReport report, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.app = app;
        this.cashReport = report;

        // initMessage builds every row as a side effect and returns an empty string, so all
        // rendering happens during construction. app and cashReport must already be assigned at
        // this point, because buildReport reads both.
        message = initMessage();
    }

    /**
     * Most sections keep an empty flag and print the no-data line when no entry matched. The cash,
     * driver, deposit and paid-deposit sections have no such flag, so with no matches they show
     * only their header, or the balance rows in the cash section's case.
     */
    private void buildReport() {
        String reportTitle = getReportTitle();
        // The title is printed in the big font and wrapped in dashes, so a title T prints as "- T
        // -".
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, "- " + reportTitle + " -"));
        PrintingFontSize printingFontSize = PrintingFontSize.Normal;
        this.bitmaps.add(EPosAbstractCommand.generateEmptyLineBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER));
        addOwnerLine();
        this.bitmaps.add(EPosAbstractCommand.generateEmptyLineBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.report_cash_general_starttime_label), PBLStringUtils.getDateTimeString(this.cashReport.getStartsAt())));
        // The end-time row is printed only when getEndsAt is non-null; otherwise only the start
        // time appears.
        if (this.cashReport.getEndsAt() != null) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.report_cash_general_end_time_label), PBLStringUtils.getDateTimeString(this.cashReport.getEndsAt())));
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER, EPosAbstractCommand.getSeparator(this.printer.translateWidth())));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_internal_operation)));
        boolean empty = true;
        for (CashReportEntries entry : this.cashReport.getEntries()) {
            // The internal section takes payment_method entries whose receipt type is none, plus
            // both refundable-deposit payment types whatever their receipt type. The inner check
            // then drops any entry flagged as a deposit.
            if ((entry.getReceiptType() == PaymentType.none && entry.getType() == CashReportEntries.EntriesType.payment_method) || entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment || entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) {
                if (!entry.isDeposit()) {
                    addEntry(entry);
                    empty = false;
                }
            }
        }
        if (empty) {
            addNoDataLine();
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER, EPosAbstractCommand.getSeparator(this.printer.translateWidth())));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_cashless_operation)));
        boolean cashlessEmpty = true;
        for (CashReportEntries entry : this.cashReport.getEntries()) {
            // The cashless section takes payment_method entries whose receipt type is neither none
            // nor cash. Together with the internal and cash sections, every non-deposit
            // payment_method entry lands in exactly one of the three, because the receipt-type
            // tests are complementary.
            if (entry.getReceiptType() != PaymentType.none && entry.getReceiptType() != PaymentType.cash && entry.getType() == CashReportEntries.EntriesType.payment_method && !entry.isDeposit()) {
                addEntry(entry);
                cashlessEmpty = false;
            }
        }
        if (cashlessEmpty) {
            addNoDataLine();
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER, EPosAbstractCommand.getSeparator(this.printer.translateWidth())));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_cash_operation)));
        // The cash section puts the balance rows first, then the cash entries, and never prints a
        // no-data line.
        addCashBalance();
        for (CashReportEntries entry : this.cashReport.getEntries()) {
            if (entry.getReceiptType() == PaymentType.cash && entry.getType() == CashReportEntries.EntriesType.payment_method && !entry.isDeposit()) {
                addEntry(entry);
            }
        }
        // The driver section appears only when the delivery_settlement module is enabled for the
        // current location and the report has driver orders. addTotals uses the same test for its
        // delivery count and delivery sum rows.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation()) && this.cashReport.hasDriverOrders()) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_button_checkbox_driver)));
            for (CashReportEntries entry : this.cashReport.getEntries()) {
                if (entry.getType() == CashReportEntries.EntriesType.driver) {
                    addEntry(entry);
                }
            }
        }
        // Driver and driver_shift reports skip discounts, discount increases, deposits, paid
        // deposits, tips and both refundable-deposit sections, and go straight to refunds.
        if (this.cashReport.getType() != CashReport.CashReportType.driver && this.cashReport.getType() != CashReport.CashReportType.driver_shift) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_discounts)));
            boolean discountsEmpty = true;
            for (CashReportEntries entry : this.cashReport.getEntries()) {
                if (entry.getType() == CashReportEntries.EntriesType.discount_type) {
                    addEntry(entry);
                    discountsEmpty = false;
                }
            }
            if (discountsEmpty) {
                addNoDataLine();
            }
            // The discount-increase block is printed only for a positive count. A count of zero or
            // below leaves it out entirely, with no no-data line.
            if (this.cashReport.getDiscountIncreaseCount() > 0) {
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_discounts_increase)));
                // The total is negated before formatting, so a stored 5.0 with a count of 3 prints
                // as the money string of -5.0 followed by " (3)". The label is upper-cased, and
                // this pattern has a space before the count, unlike addEntry.
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase(), String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(this.cashReport.getDiscountIncreaseTotal() * -1.0d, this.app, true), Integer.valueOf(this.cashReport.getDiscountIncreaseCount()))));
            }
            // Needs both the deposits module and the report's deposit flag. It lists
            // deposit_method entries, not payment_method ones.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && this.cashReport.isDeposit()) {
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_deposites)));
                for (CashReportEntries entry : this.cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.deposit_method) {
                        addEntry(entry);
                    }
                }
            }
            // Lists exactly the payment_method entries with isDeposit true, which are the ones the
            // three payment sections above excluded.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, app.getCurrentLocation()) && this.cashReport.isPaidDeposit()) {
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_paid_deposites)));
                for (CashReportEntries entry : this.cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.payment_method && entry.isDeposit()) {
                        addEntry(entry);
                    }
                }
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tips, app.getCurrentLocation()) && this.cashReport.isTips()) {
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_tips)));
                boolean tipsEmpty = true;
                for (CashReportEntries entry : this.cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.tip_method) {
                        addEntry(entry);
                        tipsEmpty = false;
                    }
                }
                if (tipsEmpty) {
                    addNoDataLine();
                }
            }
            // Paid and refunded refundable deposits are two separate sections. Each repeats the
            // same module check and has its own no-data line.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.refundable_deposit_title)));
                boolean paidDepositsEmpty = true;
                for (CashReportEntries entry : this.cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
                        addEntry(entry);
                        paidDepositsEmpty = false;
                    }
                }
                if (paidDepositsEmpty) {
                    addNoDataLine();
                }
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, app.getCurrentLocation())) {
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.refundable_deposit_title_refunded)));
                boolean refundedDepositsEmpty = true;
                for (CashReportEntries entry : this.cashReport.getEntries()) {
                    if (entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
                        addEntry(entry);
                        refundedDepositsEmpty = false;
                    }
                }
                if (refundedDepositsEmpty) {
                    addNoDataLine();
                }
            }
        }
        // The refund section is printed for every report type, whatever modules are enabled.
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_refund_operation)));
        boolean refundsEmpty = true;
        for (CashReportEntries entry : this.cashReport.getEntries()) {
            if (entry.getType() == CashReportEntries.EntriesType.refund_method) {
                addEntry(entry);
                refundsEmpty = false;
            }
        }
        if (refundsEmpty) {
            addNoDataLine();
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.fiscal_report_entry_title)));
        boolean printoutsEmpty = true;
        for (CashReportEntries entry : this.cashReport.getEntries()) {
            // Printout entries are listed only when active; inactive ones count as absent for the
            // empty check.
            if (entry.getType() == CashReportEntries.EntriesType.printout && entry.isActive()) {
                addEntry(entry);
                printoutsEmpty = false;
            }
        }
        if (printoutsEmpty) {
            addNoDataLine();
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, EPosAbstractCommand.getSeparator(this.printer.translateWidth())));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.report_cash_summary)));
        // The summary totals are always the last rows of the report.
        addTotals();
    }

    /**
     * Maps the report type to its localized title. A type not listed in the switch throws
     * IncompatibleClassChangeError, which would abort construction, since buildReport runs from
     * the constructor.
     */
    private String getReportTitle() {
        switch (this.cashReport.getType()) {
            case cashier:
                return this.app.getString(R.string.reports_dialog_fragment_cashier_details);
            case shift:
                return this.app.getString(R.string.reports_dialog_fragment_shift_details);
            case tablet:
                return this.app.getString(R.string.reports_dialog_fragment_tablet_details);
            case driver:
                return this.app.getString(R.string.reports_dialog_fragment_driver_details);
            case driver_shift:
                return this.app.getString(R.string.reports_dialog_fragment_driver_shift_details);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Builds one two-part row: the entry's print name plus a colon on the left, and the money
     * string with the payment count in parentheses on the right. A value of 12.5 with 3 payments
     * gives the money string of 12.5 followed directly by "(3)", with no space. The count is
     * formatted with the default locale.
     */
    public final void addEntry(CashReportEntries entry) {
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, entry.getNameForPrint() + ":", String.format(Locale.getDefault(), "%s(%d)", PBLStringUtils.getMoneyString(entry.getValue(), this.app, true), Integer.valueOf(entry.getPaymentCount()))));
    }

    /**
     * Every section that tracks emptiness uses this centred placeholder row.
     */
    public final void addNoDataLine() {
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, this.app.getString(R.string.clients_data_empty)));
    }

    /**
     * Shift reports omit the starting-cash row. Paid-in and paid-out rows are always printed, each
     * as a money string followed by its count, for example "<money> (2)".
     */
    public final void addCashBalance() {
        if (this.cashReport.getType() != CashReport.CashReportType.shift) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_startcash_label), PBLStringUtils.getMoneyString(this.cashReport.getInitialValue(), this.app, true)));
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_button_entries_plus), String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(this.cashReport.getPaidIn(), this.app, true), Integer.valueOf(this.cashReport.getPaidInCount()))));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_button_entries_minus), String.format(Locale.getDefault(), "%s (%d)", PBLStringUtils.getMoneyString(this.cashReport.getPaidOut(), this.app, true), Integer.valueOf(this.cashReport.getPaidOutCount()))));
    }

    /**
     * The owner row depends on the report type. Cashier and driver reports call refresh() on the
     * cashier before reading its sanitized name or email. Shift and driver_shift reports show the
     * current location's name, and tablet reports show the terminal id. Any other type adds no
     * row, which still leaves the blank lines around it.
     */
    public final void addOwnerLine() {
        switch (this.cashReport.getType()) {
            case cashier:
                this.cashReport.getCashier().refresh();
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_general_cashier_label), this.cashReport.getCashier().getSanitizedFullNameOrEmail()));
                return;
            case shift:
            case driver_shift:
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_general_tablet_location), this.app.getCurrentLocation().getName()));
                return;
            case tablet:
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_general_tablet_label), this.cashReport.getTerminalId()));
                return;
            case driver:
                this.cashReport.getCashier().refresh();
                this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, this.app.getString(R.string.report_cash_general_driver_label), this.cashReport.getCashier().getSanitizedFullNameOrEmail()));
                return;
            default:
                return;
        }
    }

    /**
     * Shift reports omit the counted-cash and comment rows. The order, payment and card-payment
     * counts, takings, final total, card value and stop state are printed for every type.
     */
    public final void addTotals() {
        PrintingFontSize printingFontSize = PrintingFontSize.Normal;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (this.cashReport.getType() != CashReport.CashReportType.shift) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_count_label), PBLStringUtils.getMoneyString(this.cashReport.getCounted(), this.app, true)));
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_comment_label), this.cashReport.getComment()));
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_order_count), String.valueOf(this.cashReport.getOrdersCount())));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_payments_count), String.valueOf(this.cashReport.getPaymentsCount())));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.card_payment_count_title), String.valueOf(this.cashReport.getCreditCardCount())));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, this.app.getCurrentLocation()) && this.cashReport.hasDriverOrders()) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.delivery_count_title), String.valueOf(this.cashReport.getDeliveryCount())));
        }
        // Open-order rows need all of the following: a report type other than driver or
        // driver_shift, the open_orders module enabled, and a non-null open-order count. A null
        // count therefore suppresses both rows, not just the count.
        if (this.cashReport.getType() != CashReport.CashReportType.driver && this.cashReport.getType() != CashReport.CashReportType.driver_shift && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, this.app.getCurrentLocation()) && this.cashReport.getOpenOrdersCount() != null) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_open_order_count), String.valueOf(this.cashReport.getOpenOrdersCount())));
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_open_order_price_short), PBLStringUtils.getMoneyString(this.cashReport.getOpenOrderPrice(), this.app, true)));
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_takings), PBLStringUtils.getMoneyString(this.cashReport.getIncome(), this.app, true)));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_final_state_total), PBLStringUtils.getMoneyString(this.cashReport.getFinalValueTotal(), this.app, true)));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, this.app.getCurrentLocation()) && this.cashReport.hasDriverOrders()) {
            this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.delivery_entry_title), PBLStringUtils.getMoneyString(this.cashReport.getDeliverySum(), this.app, true)));
        }
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.card_payment_entry_title), PBLStringUtils.getMoneyString(this.cashReport.getCreditCardValue(), this.app, true)));
        this.bitmaps.add(EPosAbstractCommand.generateBitmap(this.printer, printingFontSize, 0, alignment, this.app.getString(R.string.report_cash_stopstate_label), PBLStringUtils.getMoneyString(this.cashReport.getFinalValue(), this.app, true)));
    }

    /**
     * Returns the field itself rather than a copy, so a caller that changes the returned list
     * changes what later calls to getBytes or getMessage will render.
     */
    @Override
    public List<Bitmap> getBitmap() {
        return this.bitmaps;
    }

    /**
     * Joins all rows into one image of the printer's translated width on each call, converts it to
     * bytes with EPosBitmapCommand.getBytesFromBitMap, and puts the fixed four-byte prefix in
     * front through byteMerger.
     */
    @Override
    public byte[] getBytes() {
        return EPosBitmapCommand.byteMerger(new byte[]{29, 118, 48, 0}, EPosBitmapCommand.getBytesFromBitMap(BitmapUtils.INSTANCE.joinBitmaps(this.bitmaps, this.printer.translateWidth())));
    }

    /**
     * Produces the same joined image as getBytes but returns it as Base64 text instead of raw
     * printer bytes.
     */
    @Override
    public String getMessage() {
        Bitmap combined = BitmapUtils.INSTANCE.joinBitmaps(this.bitmaps, this.printer.translateWidth());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored by Android's compressor.
        combined.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bm = stream.toByteArray();
        // Only the joined image is recycled, after its bytes have been copied out; the individual
        // row bitmaps in the list stay usable for later calls.
        combined.recycle();
        // A flag of 0 is Base64.DEFAULT, which inserts line breaks into long output; setMessage
        // decodes with the same flag.
        return Base64.encodeToString(bm, 0);
    }

    /**
     * Called from the report constructor. Because the list is never cleared, calling it again
     * would append a second full copy of every row.
     */
    @Override
    public String initMessage() {
        buildReport();
        return "";
    }

    /**
     * Runs the superclass handling first, then shows a non-fiscalization alert built from the
     * order, the transaction and the printer.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(this.order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Reverses getMessage by turning Base64 text back into bytes, decoding those into a bitmap and
     * appending it after any existing rows rather than replacing them.
     */
    @Override
    public void setMessage(String message) {
        byte[] decodedString = Base64.decode(message, 0);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        this.bitmaps.add(decodedByte);
    }

    /**
     * Skips buildReport, leaving app and cashReport null and bitmaps empty, so rows can come only
     * from setMessage. Methods that read the report, such as addEntry or addTotals, need the other
     * constructor.
     */
    public EPosCashReportBitmapCommand() {}
}
