/*
 * Builds the ordered list of Posnet printer commands that prints a terminal settlement receipt
 * from a TerminalSettlementReport. The constructor stores the report and app, then calls
 * initMessage. initMessage picks the line width for the printer and queues a status check, plus a
 * transaction cancel and form start for printers other than POSNET_P. It then appends the centered
 * title, terminal ids, receipt range, a totals table, the current date and time, the provider and
 * closing notices, each as PosnetSuperFormLine entries. The private helpers all append to the
 * shared commands list using printWidth and charsPerLine, so they only work after initMessage has
 * created the list and set the widths; callers read the result through getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetTerminalSettlementCommand extends PosnetAbstractCommand {
    /**
     * Defaults kept when the printer is neither POSNET_P nor in the old non-fiscal format;
     * initMessage overwrites both for those two cases.
     */
    public int printWidth = 711;
    public int charsPerLine = 38;
    /**
     * Raw list of AbstractCommand objects in print order; it is created by initMessage and is null
     * before that.
     */
    public List commands;
    public TerminalSettlementReport settlementReport;
    public POSlibApp app;
    /**
     * Used by appendDateTime to format the moment of printing as an hour-minute line and a
     * day-month-year line.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    public PosnetTerminalSettlementCommand() {}

    /**
     * Fields are assigned before initMessage because its helpers read settlementReport and app;
     * the returned message is null, since the content lives in commands.
     */
    public PosnetTerminalSettlementCommand(final Printer printer, final TerminalSettlementReport settlementReport, final PaymentTerminalInfo paymentTerminalInfo, final POSlibApp app) {
        super(printer, OrderPrintType.credit_card_confirmation);
        this.app = app;
        this.settlementReport = settlementReport;
        this.message = this.initMessage();
    }

    private void appendDateTime() {
        // One Date is read so the date and hour lines show the same moment, taken when the receipt
        // is built rather than from the report.
        final Date date = PBLDateUtils.getDate();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, String.format("%s: %s", this.app.getString(R.string.paymax_confirmation_date), PosnetTerminalSettlementCommand.dateFormat.format(date)), this.type));
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, String.format("%s: %s", this.app.getString(R.string.paymax_confirmation_hour), PosnetTerminalSettlementCommand.timeFormat.format(date)), this.type));
    }

    /**
     * Prints a TID line and a MID line, each only when the report exists and that value is
     * non-empty, so either line may be absent.
     */
    private void addTerminalIds() {
        if (this.settlementReport != null && !TextUtils.isEmpty(this.settlementReport.getPosId())) {
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "TID: " + this.settlementReport.getPosId(), this.type));
        }
        if (this.settlementReport != null && !TextUtils.isEmpty(this.settlementReport.getMerchantId())) {
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "MID: " + this.settlementReport.getMerchantId(), this.type));
        }
    }

    /**
     * Goes through splitText because the company name may be longer than one printed line; it is
     * skipped when the report or its protocol is null.
     */
    private void addProvider() {
        if (this.settlementReport != null && this.settlementReport.getProtocol() != null) {
            this.splitText(String.format("%s: %s", this.app.getString(R.string.paymax_confirmation_provider), this.settlementReport.getProtocol().getCompanyName()));
        }
    }

    /**
     * Prints the first and last transaction container ids as a centered range, or a centered
     * empty-list notice, and nothing when the report is null. With containers whose ids run from
     * A1 to A9, the text is the from-label, A1, the to-label and A9 on one line, wrapped by
     * splitText if it exceeds charsPerLine.
     */
    private void addReceiptRange() {
        if (this.settlementReport != null) {
            if (this.settlementReport.getTransactionContainers().isEmpty()) {
                this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_receipts_empty), this.charsPerLine, true), this.type, false));
            }
            else {
                final String firstId = this.settlementReport.getTransactionContainers().get(0).getId();
                final String lastId = this.settlementReport.getTransactionContainers().get(this.settlementReport.getTransactionContainers().size() - 1).getId();
                this.splitText(String.format(Locale.getDefault(), "%s: %s %s: %s", this.app.getString(R.string.terminal_settlement_print_receipts_from), firstId, this.app.getString(R.string.terminal_settlement_print_receipts_to), lastId), true);
            }
        }
    }

    /**
     * Prints a header row, four rows (sale, sale void, refund, refund void), a dashed separator
     * and a sum row, each through addTotalLine. Every count falls back to "0" and every amount to
     * the money string of 0.0 when the report is null, so the table keeps its shape without data.
     */
    private void addTotals() {
        this.addTotalLine("", this.app.getString(R.string.terminal_settlement_print_title_count), this.app.getString(R.string.terminal_settlement_print_title_cash));
        final String saleLabel = this.app.getString(R.string.terminal_settlement_print_sale);
        String saleCount;
        if (this.settlementReport != null) {
            saleCount = String.valueOf(this.settlementReport.getSaleCount());
        }
        else {
            saleCount = "0";
        }
        String saleAmount;
        if (this.settlementReport != null) {
            saleAmount = PBLStringUtils.getMoneyString(this.settlementReport.getSaleSum());
        }
        else {
            saleAmount = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(saleLabel, saleCount, saleAmount);
        final String saleVoidLabel = this.app.getString(R.string.terminal_settlement_print_sale_void);
        String saleVoidCount;
        if (this.settlementReport != null) {
            saleVoidCount = String.valueOf(this.settlementReport.getSaleVoidCount());
        }
        else {
            saleVoidCount = "0";
        }
        String saleVoidAmount;
        if (this.settlementReport != null) {
            saleVoidAmount = PBLStringUtils.getMoneyString(this.settlementReport.getSaleVoidSum());
        }
        else {
            saleVoidAmount = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(saleVoidLabel, saleVoidCount, saleVoidAmount);
        final String refundLabel = this.app.getString(R.string.terminal_settlement_print_refund);
        String refundCount;
        if (this.settlementReport != null) {
            refundCount = String.valueOf(this.settlementReport.getRefundCount());
        }
        else {
            refundCount = "0";
        }
        String refundAmount;
        if (this.settlementReport != null) {
            refundAmount = PBLStringUtils.getMoneyString(this.settlementReport.getRefundSum());
        }
        else {
            refundAmount = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(refundLabel, refundCount, refundAmount);
        final String refundVoidLabel = this.app.getString(R.string.terminal_settlement_print_refund_void);
        String refundVoidCount;
        if (this.settlementReport != null) {
            refundVoidCount = String.valueOf(this.settlementReport.getRefundVoidCount());
        }
        else {
            refundVoidCount = "0";
        }
        String refundVoidAmount;
        if (this.settlementReport != null) {
            refundVoidAmount = PBLStringUtils.getMoneyString(this.settlementReport.getRefundVoidSum());
        }
        else {
            refundVoidAmount = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(refundVoidLabel, refundVoidCount, refundVoidAmount);
        // The separator is exactly charsPerLine dashes, so it spans the full line at either width.
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, this.createSeparator(), this.type));
        final String sumLabel = this.app.getString(R.string.terminal_settlement_print_sum);
        String sumCount;
        if (this.settlementReport != null) {
            sumCount = String.valueOf(this.settlementReport.getSumCount());
        }
        else {
            sumCount = "0";
        }
        String sumAmount;
        if (this.settlementReport != null) {
            sumAmount = PBLStringUtils.getMoneyString(this.settlementReport.getSum());
        }
        else {
            sumAmount = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(sumLabel, sumCount, sumAmount);
    }

    /**
     * Called twice by initMessage, once before the receipt range and once after the totals.
     */
    private void addOkLine() {
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_ok), this.charsPerLine, true), this.type, true));
    }

    private void addCashSummaryHeader() {
        final String header = this.app.getString(R.string.report_cash_summary);
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, header + ":", this.type, true));
    }

    private void addBalanceNotice() {
        // Both notice lines are centered to charsPerLine.
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_balance), this.charsPerLine, true), this.type, false));
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_please_keep), this.charsPerLine, true), this.type, false));
    }

    // Label left-aligned, count and amount right-aligned in fixed-width columns
    private void addTotalLine(final String label, final String count, final String amount) {
        final StringBuilder sb = new StringBuilder();
        // The count column is 6 characters for counts of up to 4 characters, and the count length
        // plus 2 beyond that. The amount column is 11 characters for amounts of up to 9
        // characters, and the length plus 2 beyond that. Example with charsPerLine 38, label
        // "Sale", count "3" and a 5-character amount: the count column is 5 spaces plus "3" = 6,
        // the amount column is 6 spaces plus the amount = 11, and the gap is 38 - 4 - 6 - 11 = 17,
        // giving a 38-character line.
        int countPadding;
        if (count.length() > 4) {
            countPadding = 2;
        }
        else {
            countPadding = 6 - count.length();
        }
        int amountPadding;
        if (amount.length() <= 9) {
            amountPadding = 11 - amount.length();
        }
        else {
            amountPadding = 2;
        }
        final String countColumn = PBLStringUtils.generateSpaces(countPadding) + count;
        final String amountColumn = PBLStringUtils.generateSpaces(amountPadding) + amount;
        // The gap takes whatever charsPerLine leaves after the label and both columns, so count
        // and amount end at the right edge only while all three fit within charsPerLine.
        sb.append(label).append(PBLStringUtils.generateSpaces(this.charsPerLine - label.length() - countColumn.length() - amountColumn.length())).append(countColumn).append(amountColumn);
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, sb.toString(), this.type));
    }

    /**
     * Builds a line of charsPerLine dashes, 38 or 28 depending on the width initMessage chose.
     */
    private String createSeparator() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.charsPerLine; ++i) {
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * Uncentered wrap, used for the provider line.
     */
    private void splitText(final String text) {
        this.splitText(text, false);
    }

    /**
     * Returns the list field itself, not a copy; for an instance made with the no-argument
     * constructor it stays null until initMessage is called.
     */
    public List<AbstractCommand> getCommands() {
        return this.commands;
    }

    @Override
    public String initMessage() {
        // Recreated on every call, so calling initMessage again replaces the earlier commands
        // rather than appending to them.
        this.commands = new LinkedList();
        // Widths must be settled before any line is added, because every PosnetSuperFormLine
        // receives printWidth and wrapping uses charsPerLine. POSNET_P gets 711 and 38, old-format
        // printers get 183 and 28, and all others keep the field values.
        if (this.printer.getProtocol() == Printer.Protocol.POSNET_P) {
            this.printWidth = 711;
            this.charsPerLine = 38;
        }
        else if (this.printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            this.printWidth = 183;
            this.charsPerLine = 28;
        }
        // A status check always comes first. Other protocols then also cancel any open transaction
        // and open a super form, which PosnetSuperFormEndLine closes at the end.
        this.commands.add(new PosnetStatusCommand(this.printer, this.order, this.type, PrinterStatusCheck.FIRST));
        if (this.printer.getProtocol() != Printer.Protocol.POSNET_P) {
            this.commands.add(new PosnetTransactionCancelCommand(this.printer, this.type));
        }
        if (this.printer.getProtocol() != Printer.Protocol.POSNET_P) {
            this.commands.add(new PosnetSuperFormStart(this.printer, PosnetSuperFormStart.FORM_HEIGHT));
        }
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_title), this.charsPerLine, true), this.type));
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.addTerminalIds();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.addOkLine();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.addReceiptRange();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.addCashSummaryHeader();
        this.addTotals();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.addOkLine();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.appendDateTime();
        this.addProvider();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.addBalanceNotice();
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        // Non-POSNET_P printers close the form opened earlier; POSNET_P, which never opened one,
        // gets three extra blank lines instead.
        if (this.printer.getProtocol() != Printer.Protocol.POSNET_P) {
            this.commands.add(new PosnetSuperFormEndLine(this.printer));
        }
        else {
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        }
        // Last command in the list, added after the closing lines for both protocol branches.
        this.commands.add(new PosnetAppConfirmPrint(this.printer, this.order, OrderPrintType.credit_card_confirmation));
        // The printable content is the commands list, so no message string is produced.
        return null;
    }

    // Wraps each text line to the printer line width, optionally centering every chunk
    private void splitText(final String text, final boolean centered) {
        String line = text;
        // String.split drops trailing empty strings, so trailing newlines add no blank lines,
        // while empty segments between newlines still print as empty lines.
        for (final String textLine : line.split("\n")) {
            line = textLine;
            if (line.length() > this.charsPerLine) {
                // A long line prints its first charsPerLine characters first, and the rest is
                // passed to PBLStringUtils.splitStringByNumbers with the same width. With
                // charsPerLine 38 and a 90-character line, the first chunk is characters 0-37 and
                // the remaining 52 are passed on.
                String firstChunk = line.substring(0, this.charsPerLine);
                if (centered) {
                    firstChunk = PBLStringUtils.addSpacesAroundStrings(firstChunk, this.charsPerLine, true);
                }
                this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, firstChunk, this.type));
                line = line.substring(this.charsPerLine);
                for (String chunk : PBLStringUtils.splitStringByNumbers(line, this.charsPerLine)) {
                    if (centered) {
                        chunk = PBLStringUtils.addSpacesAroundStrings(chunk, this.charsPerLine, true);
                    }
                    this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, chunk, this.type));
                }
            }
            else {
                String lineText = line;
                if (centered) {
                    lineText = PBLStringUtils.addSpacesAroundStrings(line, this.charsPerLine, true);
                }
                this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, lineText, this.type));
            }
        }
    }
}
