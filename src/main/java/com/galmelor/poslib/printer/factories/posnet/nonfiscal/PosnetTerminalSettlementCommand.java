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

/**
 * Builds the Posnet command sequence for a payment-terminal settlement printout: title, terminal
 * IDs, receipt range, totals table, date and time, provider, and closing notice.
 */
public class PosnetTerminalSettlementCommand extends PosnetAbstractCommand {
    /**
     * Defaults match the POSNET_P layout; initMessage overwrites both before any line is built.
     */
    public int printWidth = 711;
    public int charsPerLine = 38;
    public List commands;
    public TerminalSettlementReport settlementReport;
    public POSlibApp app;
    /**
     * SimpleDateFormat is not thread-safe, and these shared static instances are used without
     * synchronization.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    public PosnetTerminalSettlementCommand() {}

    public PosnetTerminalSettlementCommand(final Printer printer, final TerminalSettlementReport settlementReport, final PaymentTerminalInfo paymentTerminalInfo, final POSlibApp app) {
        super(printer, OrderPrintType.credit_card_confirmation);
        this.app = app;
        this.settlementReport = settlementReport;
        // initMessage runs inside the constructor, so app and settlementReport must be assigned
        // before it is called.
        this.message = this.initMessage();
    }

    private void appendDateTime() {
        final Date date = PBLDateUtils.getDate();
        final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, String.format("%s: %s", this.app.getString(R.string.paymax_confirmation_date), PosnetTerminalSettlementCommand.dateFormat.format(date)), this.type);
        this.commands.add(close);
        final PosnetSuperFormLine close2 = new PosnetSuperFormLine(this.printer, this.printWidth, String.format("%s: %s", this.app.getString(R.string.paymax_confirmation_hour), PosnetTerminalSettlementCommand.timeFormat.format(date)), this.type);
        this.commands.add(close2);
    }

    private void addTerminalIds() {
        if (this.settlementReport != null && !TextUtils.isEmpty(this.settlementReport.getPosId())) {
            final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, "TID: " + this.settlementReport.getPosId(), this.type);
            this.commands.add(close);
        }
        if (this.settlementReport != null && !TextUtils.isEmpty(this.settlementReport.getMerchantId())) {
            final PosnetSuperFormLine close2 = new PosnetSuperFormLine(this.printer, this.printWidth, "MID: " + this.settlementReport.getMerchantId(), this.type);
            this.commands.add(close2);
        }
    }

    private void addProvider() {
        if (this.settlementReport != null && this.settlementReport.getProtocol() != null) {
            this.splitText(String.format("%s: %s", this.app.getString(R.string.paymax_confirmation_provider), this.settlementReport.getProtocol().getCompanyName()));
        }
    }

    private void addReceiptRange() {
        if (this.settlementReport != null) {
            // Only reached when settlementReport is non-null; an empty container list prints a
            // centered "empty" notice in place of a range.
            if (this.settlementReport.getTransactionContainers().isEmpty()) {
                final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_receipts_empty), this.charsPerLine, true), this.type, false);
                this.commands.add(close);
            }
            else {
                // Range endpoints are the IDs of the first and last containers, so the list order
                // decides which IDs print as "from" and "to".
                final String id = ((TerminalSettlementReport.TransactionContainer) this.settlementReport.getTransactionContainers().get(0)).getId();
                final String id2 = ((TerminalSettlementReport.TransactionContainer) this.settlementReport.getTransactionContainers().get(this.settlementReport.getTransactionContainers().size() - 1)).getId();
                this.splitText(String.format(Locale.getDefault(), "%s: %s %s: %s", this.app.getString(R.string.terminal_settlement_print_receipts_from), id, this.app.getString(R.string.terminal_settlement_print_receipts_to), id2), true);
            }
        }
    }

    /**
     * Every row falls back to count "0" and a zero amount when there is no report, so the table
     * always prints.
     */
    private void addTotals() {
        this.addTotalLine("", this.app.getString(R.string.terminal_settlement_print_title_count), this.app.getString(R.string.terminal_settlement_print_title_cash));
        final String string = this.app.getString(R.string.terminal_settlement_print_sale);
        String string2;
        if (this.settlementReport != null) {
            string2 = String.valueOf(this.settlementReport.getSaleCount());
        }
        else {
            string2 = "0";
        }
        String moneyString;
        if (this.settlementReport != null) {
            moneyString = PBLStringUtils.getMoneyString(this.settlementReport.getSaleSum());
        }
        else {
            moneyString = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(string, string2, moneyString);
        final String string3 = this.app.getString(R.string.terminal_settlement_print_sale_void);
        String string4;
        if (this.settlementReport != null) {
            string4 = String.valueOf(this.settlementReport.getSaleVoidCount());
        }
        else {
            string4 = "0";
        }
        String moneyString2;
        if (this.settlementReport != null) {
            moneyString2 = PBLStringUtils.getMoneyString(this.settlementReport.getSaleVoidSum());
        }
        else {
            moneyString2 = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(string3, string4, moneyString2);
        final String string5 = this.app.getString(R.string.terminal_settlement_print_refund);
        String string6;
        if (this.settlementReport != null) {
            string6 = String.valueOf(this.settlementReport.getRefundCount());
        }
        else {
            string6 = "0";
        }
        String moneyString3;
        if (this.settlementReport != null) {
            moneyString3 = PBLStringUtils.getMoneyString(this.settlementReport.getRefundSum());
        }
        else {
            moneyString3 = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(string5, string6, moneyString3);
        final String string7 = this.app.getString(R.string.terminal_settlement_print_refund_void);
        String string8;
        if (this.settlementReport != null) {
            string8 = String.valueOf(this.settlementReport.getRefundVoidCount());
        }
        else {
            string8 = "0";
        }
        String moneyString4;
        if (this.settlementReport != null) {
            moneyString4 = PBLStringUtils.getMoneyString(this.settlementReport.getRefundVoidSum());
        }
        else {
            moneyString4 = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(string7, string8, moneyString4);
        // The separator divides the four category rows from the overall sum row.
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, this.createSeparator(), this.type));
        final String string9 = this.app.getString(R.string.terminal_settlement_print_sum);
        String string10;
        if (this.settlementReport != null) {
            string10 = String.valueOf(this.settlementReport.getSumCount());
        }
        else {
            string10 = "0";
        }
        String moneyString5;
        if (this.settlementReport != null) {
            moneyString5 = PBLStringUtils.getMoneyString(this.settlementReport.getSum());
        }
        else {
            moneyString5 = PBLStringUtils.getMoneyString(0.0);
        }
        this.addTotalLine(string9, string10, moneyString5);
    }

    private void addOkLine() {
        final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_ok), this.charsPerLine, true), this.type, true);
        this.commands.add(close);
    }

    private void addCashSummaryHeader() {
        final String string = this.app.getString(R.string.report_cash_summary);
        final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, string + ":", this.type, true);
        this.commands.add(close);
    }

    private void addBalanceNotice() {
        final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_balance), this.charsPerLine, true), this.type, false);
        this.commands.add(close);
        final PosnetSuperFormLine close2 = new PosnetSuperFormLine(this.printer, this.printWidth, PBLStringUtils.addSpacesAroundStrings(this.app.getString(R.string.terminal_settlement_print_please_keep), this.charsPerLine, true), this.type, false);
        this.commands.add(close2);
    }

    // Label left-aligned, count and amount right-aligned in fixed-width columns
    private void addTotalLine(final String s, final String s2, final String s3) {
        final StringBuilder sb = new StringBuilder();
        int length;
        // A count longer than 4 characters gets only 2 leading spaces, so the row grows and the
        // label gap shrinks.
        if (s2.length() > 4) {
            length = 2;
        }
        else {
            length = 6 - s2.length();
        }
        int length2;
        if (s3.length() <= 9) {
            length2 = 11 - s3.length();
        }
        else {
            length2 = 2;
        }
        final String string = PBLStringUtils.generateSpaces(length) + s2;
        final String string2 = PBLStringUtils.generateSpaces(length2) + s3;
        // If the label plus both columns exceed charsPerLine, this space count goes negative, and
        // the result depends on generateSpaces.
        final StringBuilder sb2 = sb.append(s).append(PBLStringUtils.generateSpaces(this.charsPerLine - s.length() - string.length() - string2.length())).append(string).append(string2);
        final PosnetSuperFormLine close = new PosnetSuperFormLine(this.printer, this.printWidth, sb2.toString(), this.type);
        this.commands.add(close);
    }

    private String createSeparator() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.charsPerLine; ++i) {
            sb.append("-");
        }
        return sb.toString();
    }

    private void splitText(final String s) {
        this.splitText(s, false);
    }

    public List<AbstractCommand> getCommands() {
        return this.commands;
    }

    @Override
    public String initMessage() {
        this.commands = new LinkedList();
        // POSNET_P keeps the wide layout; other printers switch to 28 chars only when they support
        // the old non-fiscal format, and otherwise keep the defaults.
        if (this.printer.getProtocol() == Printer.Protocol.POSNET_P) {
            this.printWidth = 711;
            this.charsPerLine = 38;
        }
        else if (this.printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            this.printWidth = 183;
            this.charsPerLine = 28;
        }
        this.commands.add(new PosnetStatusCommand(this.printer, this.order, this.type, PrinterStatusCheck.FIRST));
        // Non-POSNET_P printers first cancel any open transaction, then open form 31, which is
        // closed by PosnetSuperFormEndLine at the end.
        if (this.printer.getProtocol() != Printer.Protocol.POSNET_P) {
            this.commands.add(new PosnetTransactionCancelCommand(this.printer, this.type));
        }
        if (this.printer.getProtocol() != Printer.Protocol.POSNET_P) {
            this.commands.add(new PosnetSuperFormStart(this.printer, 31));
        }
        // Width settings must be chosen above this point, because every line and separator below
        // is sized with them.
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
        if (this.printer.getProtocol() != Printer.Protocol.POSNET_P) {
            this.commands.add(new PosnetSuperFormEndLine(this.printer));
        }
        else {
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
            this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        }
        // The last command confirms the print back to the app.
        final PosnetAppConfirmPrint close = new PosnetAppConfirmPrint(this.printer, this.order, OrderPrintType.credit_card_confirmation);
        this.commands.add(close);
        // The printout goes through getCommands rather than the message string, so null is
        // returned.
        return null;
    }

    // Wraps each text line to the printer line width, optionally centering every chunk
    private void splitText(final String s, final boolean b) {
        String string = s;
        for (final String s2 : string.split("\n")) {
            string = s2;
            if (string.length() > this.charsPerLine) {
                final List commands = this.commands;
                final int functionNumber = PosnetSuperFormLine.functionNumber;
                final Printer printer = this.printer;
                final int printWidth = this.printWidth;
                // The first chunk is cut here; the remainder goes to splitStringByNumbers for the
                // following chunks.
                String substring = string.substring(0, this.charsPerLine);
                if (b) {
                    substring = PBLStringUtils.addSpacesAroundStrings(substring, this.charsPerLine, true);
                }
                final OrderPrintType type = this.type;
                commands.add(new PosnetSuperFormLine(printer, printWidth, substring, type));
                string = string.substring(this.charsPerLine);
                for (String s3 : PBLStringUtils.splitStringByNumbers(string, this.charsPerLine)) {
                    if (b) {
                        s3 = PBLStringUtils.addSpacesAroundStrings(s3, this.charsPerLine, true);
                    }
                    final List commands2 = this.commands;
                    final Printer printer2 = this.printer;
                    final int printWidth2 = this.printWidth;
                    final OrderPrintType type2 = this.type;
                    commands2.add(new PosnetSuperFormLine(printer2, printWidth2, s3, type2));
                }
            }
            else {
                final List commands3 = this.commands;
                final int functionNumber3 = PosnetSuperFormLine.functionNumber;
                final Printer printer3 = this.printer;
                final int printWidth3 = this.printWidth;
                String substring2 = string;
                if (b) {
                    substring2 = PBLStringUtils.addSpacesAroundStrings(string, this.charsPerLine, true);
                }
                final OrderPrintType type3 = this.type;
                commands3.add(new PosnetSuperFormLine(printer3, printWidth3, substring2, type3));
            }
        }
    }
}
