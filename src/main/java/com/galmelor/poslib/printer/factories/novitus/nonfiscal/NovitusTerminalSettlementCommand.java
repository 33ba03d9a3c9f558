/*
 * Builds a payment terminal settlement printout as a list of Novitus non-fiscal commands, filled
 * by initMessage when the constructor runs and read back through getCommands. The sections follow
 * in a fixed order: title, terminal and merchant IDs, an OK line, the receipt ID range, a cash
 * summary table of counts and amounts, a second OK line, date, time and provider, and the balance
 * notes. End-form and print-confirmation commands tagged as a cash report come last. All padding,
 * wrapping and the separator width depend on columns, which is 38 or 31 depending on the printer,
 * so it must be set before any section is added.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NovitusTerminalSettlementCommand extends NovitusAbstractCommand {
    /**
     * Characters per line on wide-layout printers; initMessage lowers columns to 31 for old-format
     * non-fiscal or thermal printers.
     */
    private static final int DEFAULT_COLUMNS = 38;
    /**
     * Static formats with fixed patterns and the English locale, so the printed date and time do
     * not follow the device locale.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    public POSlibApp app;
    public List commands;
    public TerminalSettlementReport settlementReport;
    public Location location;

    public int lineWidth = 200;
    public int lineSpacing = 0;
    public int fontSize = 0;
    public int columns = DEFAULT_COLUMNS;

    @Override
    public boolean hasChecksum() {
        return false;
    }

    public NovitusTerminalSettlementCommand(Printer printer, TerminalSettlementReport settlementReport,
                                            Location location, POSlibApp app) {
        super(printer, OrderPrintType.credit_card_confirmation);
        this.app = app;
        this.location = location;
        this.settlementReport = settlementReport;
        // message becomes null because initMessage returns null; the printout lives in commands.
        this.message = initMessage();
    }

    public NovitusTerminalSettlementCommand() {}

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {

        // The layout values are switched before the first command is built, since each command
        // copies lineWidth, lineSpacing and fontSize when constructed and the helpers read
        // columns.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            lineWidth = 22;
            lineSpacing = 2;
            fontSize = 14;
            columns = 31;
        }

        commands = new LinkedList<>();
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        commands.add(new NovitusStartFormCommand(printer, lineWidth, lineSpacing, order, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        // The title is padded with spaces around it to the column width.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.terminal_settlement_print_title), columns, false)
        ));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        addTerminalIdLines();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        // The OK line appears twice, once after the IDs and once after the totals table.
        addOkLine();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        addReceiptRangeLines();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        addCashSummaryHeader();
        addTotalsLines();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        addOkLine();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        addDateTimeLines();
        addProviderLine();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        addBalanceLines();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEndFormCommand(printer, lineWidth, OrderPrintType.cash_report, AlertType.nonFiscalizationAlert));
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.cash_report));

        return null;
    }

    public final void addDateTimeLines() {
        // One Date instance feeds both lines, so the printed date and hour come from the same
        // moment even across midnight.
        Date date = PBLDateUtils.getDate();
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                String.format("%s: %s", app.getString(R.string.paymax_confirmation_date), dateFormat.format(date)), type));

        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                String.format("%s: %s", app.getString(R.string.paymax_confirmation_hour), timeFormat.format(date)), type));
    }

    public final void addTerminalIdLines() {
        // The TID and MID lines are each skipped when the report is null or the value is empty,
        // and no blank line takes their place.
        if (settlementReport != null && !TextUtils.isEmpty(settlementReport.getPosId())) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, "TID: " + settlementReport.getPosId(), type));
        }
        if (settlementReport != null && !TextUtils.isEmpty(settlementReport.getMerchantId())) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, "MID: " + settlementReport.getMerchantId(), type));
        }
    }

    public final void addProviderLine() {
        // The provider line goes through splitText because a long company name can be wider than
        // columns.
        if (settlementReport != null && settlementReport.getProtocol() != null) {
            splitText(
                    String.format("%s: %s", app.getString(R.string.paymax_confirmation_provider),
                            settlementReport.getProtocol().getCompanyName())
            );
        }
    }

    public final void addReceiptRangeLines() {
        if (settlementReport != null) {
            // With no transaction containers a single padded empty-range message is printed;
            // otherwise the IDs of the first and last containers in list order form one from-to
            // line that is wrapped and centred. A null report adds nothing here.
            if (settlementReport.getTransactionContainers().isEmpty())
                commands.add(
                        new NovitusFormLineCommand(printer, lineWidth, fontSize,
                                PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.terminal_settlement_print_receipts_empty), columns, true), type,
                                false
                        )
                );
            else {
                String firstIdReceipt = settlementReport.getTransactionContainers().get(0).getId();
                String lastIdReceipt = settlementReport.getTransactionContainers().get(settlementReport.getTransactionContainers().size() - 1).getId();

                splitText(
                        String.format(Locale.getDefault(), "%s: %s %s: %s",
                                app.getString(R.string.terminal_settlement_print_receipts_from), firstIdReceipt,
                                app.getString(R.string.terminal_settlement_print_receipts_to), lastIdReceipt), true
                );
            }
        }
    }

    public final void addTotalsLines() {
        // The header row goes through addTotalRow with an empty label, so the count and amount
        // headings get the same right alignment as the figures beneath them.
        addTotalRow(
                "",
                app.getString(R.string.terminal_settlement_print_title_count),
                app.getString(R.string.terminal_settlement_print_title_cash)
        );

        // A null report still prints every row, with a count of 0 and a zero amount, instead of
        // skipping the table.
        addTotalRow(
                app.getString(R.string.terminal_settlement_print_sale),
                String.valueOf(settlementReport != null ? settlementReport.getSaleCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getSaleSum() : 0)
        );

        addTotalRow(
                app.getString(R.string.terminal_settlement_print_sale_void),
                String.valueOf(settlementReport != null ? settlementReport.getSaleVoidCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getSaleVoidSum() : 0)
        );

        addTotalRow(
                app.getString(R.string.terminal_settlement_print_refund),
                String.valueOf(settlementReport != null ? settlementReport.getRefundCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getRefundSum() : 0)
        );

        addTotalRow(
                app.getString(R.string.terminal_settlement_print_refund_void),
                String.valueOf(settlementReport != null ? settlementReport.getRefundVoidCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getRefundVoidSum() : 0)
        );

        // A dashed line of columns characters separates the four movement rows from the sum row.
        commands.add(
                new NovitusFormLineCommand(printer, lineWidth, fontSize,
                        buildSeparator(), type)
        );

        addTotalRow(
                app.getString(R.string.terminal_settlement_print_sum),
                String.valueOf(settlementReport != null ? settlementReport.getSumCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getSum() : 0)
        );
    }

    public final void addOkLine() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.terminal_settlement_print_ok), columns, true), type,
                true
        ));
    }

    public final void addCashSummaryHeader() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                app.getString(R.string.report_cash_summary) + ":", type,
                true
        ));
    }

    public final void addBalanceLines() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.terminal_settlement_print_balance), columns, true), type,
                false
        ));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.terminal_settlement_print_please_keep), columns, true), type,
                false
        ));
    }

    /**
     * Builds one table row that is columns characters wide when it fits: the count is
     * right-aligned to 4 characters and the amount to 9, each after a gap of 2 spaces (1 on narrow
     * printers), and the label is followed by whatever padding remains.
     */
    public final void addTotalRow(String label, String count, String amount) {

        int countSpaces = 2;
        int amountSpaces = 2;

        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            countSpaces = 1;
            amountSpaces = 1;
        }

        // right-align the count to 4 and the amount to 9 characters
        if (count.length() > 4) {
            // A count longer than 4 characters keeps only the fixed gap, so it eats into the
            // padding instead of being cut.
            count = PBLStringUtils.generateSpaces(countSpaces) + count;
        } else {
            count = PBLStringUtils.generateSpaces(countSpaces + (4 - count.length())) + count;
        }

        if (amount.length() > 9) {
            amount = PBLStringUtils.generateSpaces(amountSpaces) + amount;
        } else {
            amount = PBLStringUtils.generateSpaces(amountSpaces + (9 - amount.length())) + amount;
        }

        StringBuilder result = new StringBuilder();

        // Example with 38 columns on a wide printer: count 3 gets 2+3 spaces and becomes 6
        // characters, amount 12.50 gets 2+4 spaces and becomes 11, and label Sale is followed by
        // 38-4-6-11 = 17 spaces.
        result.append(label).append(
                PBLStringUtils.generateSpaces(columns - label.length() - count.length() - amount.length())
        ).append(count).append(amount);

        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, result.toString(), type));
    }

    private String buildSeparator() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            result.append("-");
        }

        return result.toString();
    }

    private void splitText(String text) {
        splitText(text, false);
    }

    /**
     * Splits text at newlines and emits each piece as a form line. A piece longer than columns has
     * its first columns characters printed, and the rest is passed to
     * PBLStringUtils.splitStringByNumbers with the column width, each resulting chunk becoming its
     * own line. With isCentered, every emitted line is padded with spaces around it to the column
     * width.
     */
    private void splitText(String text, boolean isCentered) {
        for (String line : text.split("\n")) {
            if (line.length() > columns) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                        isCentered ? PBLStringUtils.addSpacesAroundStrings(line.substring(0, columns), this.columns, true) : line.substring(0, columns), type));

                for (String splitLine : PBLStringUtils.splitStringByNumbers(line.substring(columns), columns)) {
                    commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                            isCentered ? PBLStringUtils.addSpacesAroundStrings(splitLine, this.columns, true) : splitLine, type));
                }
            } else {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize,
                        isCentered ? PBLStringUtils.addSpacesAroundStrings(line, this.columns, true) : line, type));
            }
        }
    }
}
