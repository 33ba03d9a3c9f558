/*
 * Builds the Star raster print job for a terminal settlement report and stores the result in the
 * inherited message field when the full constructor runs. initMessage wraps a fixed sequence of
 * text blocks between begin- and end-document commands: logo, location header, title, terminal
 * IDs, an OK line, receipt range, cash summary table, a second OK line, print date and time,
 * provider, and a balance footer. Each block is written into one reused StringBuilder by a private
 * append helper and then turned into a raster command with its own font style and alignment. A
 * null settlementReport still prints, with sections skipped or zero values, but location must be
 * non-null.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settlement receipt whose raster command list is filled once, during construction.
 */
public class StarRasterTerminalSettlementCommand extends StarRasterAbstractCommand {

    public Location location;
    public TerminalSettlementReport settlementReport;

    /**
     * Leaves location and settlementReport null and builds no message.
     */
    public StarRasterTerminalSettlementCommand() {

    }

    public StarRasterTerminalSettlementCommand(Printer printer, Location location, TerminalSettlementReport terminalSettlementReport, POSlibApp app) {
        super(printer, app, OrderPrintType.other);
        this.app = app;
        this.location = location;
        this.settlementReport = terminalSettlementReport;

        // Must come after the field assignments, because initMessage reads location and
        // settlementReport.
        message = initMessage();
    }

    /**
     * Both lines take the same Date, so the printed date and hour always refer to one moment.
     */
    private void appendDateAndTime(StringBuilder sb) {
        Date now = PBLDateUtils.getDate();

        sb.append(String.format("%s: %s",
                app.getString(R.string.paymax_confirmation_date), dateFormat.format(now))).append("\r\n");

        sb.append(String.format("%s: %s",
                app.getString(R.string.paymax_confirmation_hour), timeFormat.format(now))).append("\r\n");
    }

    /**
     * Each ID line is printed only when the report exists and the value is non-empty, so a report
     * without IDs prints an empty block.
     */
    private void appendTerminalIds(StringBuilder sb) {
        if (settlementReport != null && !TextUtils.isEmpty(settlementReport.getPosId())) {
            sb.append("TID: ").append(settlementReport.getPosId()).append("\r\n");
        }

        if (settlementReport != null && !TextUtils.isEmpty(settlementReport.getMerchantId())) {
            sb.append("MID: ").append(settlementReport.getMerchantId()).append("\r\n");
        }
    }

    private void appendProvider(StringBuilder sb) {
        if (settlementReport != null && settlementReport.getProtocol() != null) {
            sb.append(String.format("%s: %s",
                    app.getString(R.string.paymax_confirmation_provider), settlementReport.getProtocol().getCompanyName())).append("\r\n");
        }
    }

    /**
     * With containers whose IDs are 101, 102 and 105, this prints "<from label>: 101 <to label>:
     * 105", using list order rather than the smallest and largest ID. A null report adds nothing,
     * not even the line break.
     */
    private void appendReceiptRange(StringBuilder sb) {
        if (settlementReport != null) {
            if (settlementReport.getTransactionContainers().isEmpty()) {
                sb.append(app.getString(R.string.terminal_settlement_print_receipts_empty));
            } else {
                String firstId = settlementReport.getTransactionContainers().get(0).getId();
                String lastId = settlementReport.getTransactionContainers().get(settlementReport.getTransactionContainers().size() - 1).getId();

                sb.append(String.format(Locale.getDefault(), "%s: %s %s: %s",
                        app.getString(R.string.terminal_settlement_print_receipts_from), firstId,
                        app.getString(R.string.terminal_settlement_print_receipts_to), lastId));
            }

            sb.append("\r\n");
        }
    }


    /**
     * The first row has an empty name and column titles, so the titles sit over the count and sum
     * columns. A null report prints 0 for every count and sum.
     */
    private void appendSummaryTable(StringBuilder sb) {
        appendRow(sb, "", app.getString(R.string.terminal_settlement_print_title_count), app.getString(R.string.terminal_settlement_print_title_cash));

        appendRow(sb,
                app.getString(R.string.terminal_settlement_print_sale),
                String.valueOf(settlementReport != null ? settlementReport.getSaleCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getSaleSum() : 0.0));

        appendRow(sb,
                app.getString(R.string.terminal_settlement_print_sale_void),
                String.valueOf(settlementReport != null ? settlementReport.getSaleVoidCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getSaleVoidSum() : 0.0));

        appendRow(sb,
                app.getString(R.string.terminal_settlement_print_refund),
                String.valueOf(settlementReport != null ? settlementReport.getRefundCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getRefundSum() : 0.0));

        appendRow(sb,
                app.getString(R.string.terminal_settlement_print_refund_void),
                String.valueOf(settlementReport != null ? settlementReport.getRefundVoidCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getRefundVoidSum() : 0.0));

        // Dashes span the full 32-character row width and set the total row apart from the four
        // category rows.
        sb.append(createSeparatorLine()).append("\r\n");

        appendRow(sb,
                app.getString(R.string.terminal_settlement_print_sum),
                String.valueOf(settlementReport != null ? settlementReport.getSumCount() : 0),
                PBLStringUtils.getMoneyString(settlementReport != null ? settlementReport.getSum() : 0.0));
    }


    private void appendOkMessage(StringBuilder sb) {
        sb.append("\r\n");
        sb.append(app.getString(R.string.terminal_settlement_print_ok));
        sb.append("\r\n");
        sb.append("\r\n");
    }


    private void appendCashSummaryHeader(StringBuilder sb) {
        sb.append("\r\n");
        sb.append(app.getString(R.string.report_cash_summary));
        sb.append(":");
        sb.append("\r\n");
    }


    /**
     * Starts with a blank line and ends with two, which leaves space above the cut.
     */
    private void appendBalanceFooter(StringBuilder sb) {
        sb.append("\r\n");
        sb.append(app.getString(R.string.terminal_settlement_print_balance));
        sb.append("\r\n");
        sb.append(app.getString(R.string.terminal_settlement_print_please_keep));
        sb.append("\r\n");
        sb.append("\r\n");
    }

    // Right-aligns the count and sum columns within a 32-character line
    private void appendRow(StringBuilder sb, String name, String count, String sum) {
        // Count is padded on the left to 6 characters and sum to 11, or each gets 2 leading spaces
        // when it is longer than that. The name takes what is left. Example: name "Sale", count
        // "3" and sum "12.50" give count "     3" (6), sum "      12.50" (11) and filler 32-4-6-11
        // = 11. Names up to 15 characters fit in the line.
        int lineWidth = 32;
        int rightSideWidth = 6;

        int emptySpace1 = count.length() > 4 ? 2 : rightSideWidth - count.length();
        int emptySpace2 = sum.length() > 9 ? 2 : (rightSideWidth + 5) - sum.length();

        count = PBLStringUtils.generateSpaces(emptySpace1) + count;
        sum = PBLStringUtils.generateSpaces(emptySpace2) + sum;

        int fillerWidth = lineWidth - name.length() - count.length() - sum.length();

        sb.append(name);
        sb.append(PBLStringUtils.generateSpaces(fillerWidth));
        sb.append(count);
        sb.append(sum);
        sb.append("\r\n");
    }

    /**
     * Produces exactly 32 dashes to match lineWidth in appendRow.
     */
    private String createSeparatorLine() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            stringBuilder.append("-");
        }
        return stringBuilder.toString();
    }


    @Override
    public String initMessage() {
        // Both page-end modes are feed and full cut, so the paper is cut after the document.
        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDocument.BeginDocumentCommandData());

        // The logo is added after the begin command and before any text, so it prints at the top.
        addGalmeLorLogo();

        StringBuilder sb = new StringBuilder();

        sb.append(location.getName()).append("\r\n");

        // The street line is printed only when both street and building exist, but the line break
        // after it is always added, so an address without them leaves a blank line.
        if (location.hasStreet() && location.hasBuilding()) {
            sb.append(location.getStreet()).append(" ").append(location.getBuilding());

            if (location.hasApartment()) {
                sb.append("/").append(location.getApartment());
            }
        }

        sb.append("\r\n");

        sb.append(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()));

        sb.append("\r\n");

        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));

        // The buffer is cleared after each block is added, so no text from one block is repeated
        // in the next.
        sb.setLength(0);

        sb.append("\r\n")
                .append(app.getString(R.string.terminal_settlement_print_title))
                .append("\r\n")
                .append("\r\n");

        list.add(createRasterCommand(sb.toString(), textSize, Typeface.BOLD, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        appendTerminalIds(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        // The OK message appears twice, once after the IDs and again after the summary table.
        appendOkMessage(sb);
        list.add(createRasterCommand(sb.toString(), textSize, Typeface.BOLD, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        appendReceiptRange(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        appendCashSummaryHeader(sb);
        list.add(createRasterCommand(sb.toString(), textSize, Typeface.BOLD, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        appendSummaryTable(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        appendOkMessage(sb);
        list.add(createRasterCommand(sb.toString(), textSize, Typeface.BOLD, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        appendDateAndTime(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        appendProvider(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        appendBalanceFooter(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        list.add(rasterDocument.EndDocumentCommandData());
        // The end command is added last, and then the parent turns the whole list into the message
        // string.
        return super.initMessage();
    }


    /**
     * Locale.ENGLISH keeps the digits and separators fixed whatever the device locale is. Both
     * formatters are static and are shared by every instance.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
}
