/*
 * Builds the ESC/POS text for a terminal settlement printout as a single string when the object is
 * constructed. The constructor picks the line width from the printer's paper width and then calls
 * initMessage. initMessage writes the location header and title, then calls the append helpers in
 * a fixed order. Those helpers read the shared report, app and lineWidth fields. A null report
 * still yields the totals table, filled with zeros, while sections that need report data are
 * omitted.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPosTerminalSettlementCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    /**
     * The fixed patterns and Locale.ENGLISH keep the date and hour digits independent of the
     * device locale; only appendDateTime uses these formatters.
     */
    public static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    public POSlibApp app = null;
    public Location location = null;
    public TerminalSettlementReport report = null;
    /**
     * The value 32 is only a default; the constructor overwrites it before the message is built,
     * and appendRow and separatorLine both read it.
     */
    public int lineWidth = 32;


    /**
     * The date and hour come from PBLDateUtils.getDate() when the message is built, not from any
     * timestamp on the report.
     */
    public final void appendDateTime(StringBuilder builder) {
        builder.append(WEIGHT_NORMAL);
        builder.append(ALIGN_LEFT);
        Date curDate = PBLDateUtils.getDate();
        builder.append(String.format("%s: %s", app.getString(R.string.paymax_confirmation_date), dateFormat.format(curDate)));
        builder.append("\n");
        builder.append(String.format("%s: %s", app.getString(R.string.paymax_confirmation_hour), hourFormat.format(curDate)));
        builder.append("\n");
    }

    /**
     * Each of the TID and MID lines is written only when the report exists and that value is
     * non-empty, so either, both or neither may appear.
     */
    public final void appendTerminalIds(StringBuilder builder) {
        builder.append(WEIGHT_NORMAL);
        builder.append(ALIGN_LEFT);

        if (!(report == null || TextUtils.isEmpty(report.getPosId()))) {
            builder.append("TID: ");
            builder.append(report.getPosId());
            builder.append("\n");
        }

        if (!(report == null || TextUtils.isEmpty(report.getMerchantId()))) {
            builder.append("MID: ");
            builder.append(report.getMerchantId());
            builder.append("\n");
        }
    }

    /**
     * The whole provider line is omitted when there is no report or the report has no protocol;
     * the alignment codes are written only together with the text.
     */
    public final void appendProvider(StringBuilder builder) {
        if (!(report == null || report.getProtocol() == null)) {
            builder.append(WEIGHT_NORMAL);
            builder.append(ALIGN_LEFT);
            builder.append(String.format("%s: %s", app.getString(R.string.paymax_confirmation_provider), report.getProtocol().getCompanyName()));
            builder.append("\n");
        }
    }

    /**
     * Every row falls back to a zero count and zero sum when report is null, so the table always
     * has a header, four movement rows, a separator and a sum row.
     */
    public final void appendTotals(StringBuilder builder) {
        builder.append(ALIGN_LEFT);
        builder.append(WEIGHT_NORMAL);

        // Headers
        appendRow(
                builder,
                "",
                app.getString(R.string.terminal_settlement_print_title_count),
                app.getString(R.string.terminal_settlement_print_title_cash)
        );

        // Sale
        appendRow(
                builder,
                app.getString(R.string.terminal_settlement_print_sale),
                String.valueOf(report != null ? report.getSaleCount() : 0),
                PBLStringUtils.getMoneyString(report != null ? report.getSaleSum() : 0)
        );

        // SaleVoid
        appendRow(
                builder,
                app.getString(R.string.terminal_settlement_print_sale_void),
                String.valueOf(report != null ? report.getSaleVoidCount() : 0),
                PBLStringUtils.getMoneyString(report != null ? report.getSaleVoidSum() : 0)
        );

        // Refund
        appendRow(
                builder,
                app.getString(R.string.terminal_settlement_print_refund),
                String.valueOf(report != null ? report.getRefundCount() : 0),
                PBLStringUtils.getMoneyString(report != null ? report.getRefundSum() : 0)
        );

        // RefundVoid
        appendRow(
                builder,
                app.getString(R.string.terminal_settlement_print_refund_void),
                String.valueOf(report != null ? report.getRefundVoidCount() : 0),
                PBLStringUtils.getMoneyString(report != null ? report.getRefundVoidSum() : 0)
        );

        // The separator spans the full lineWidth, so it matches the row width that appendRow pads
        // to.
        builder.append(separatorLine());
        builder.append("\n");

        // Sum
        appendRow(
                builder,
                app.getString(R.string.terminal_settlement_print_sum),
                String.valueOf(report != null ? report.getSumCount() : 0),
                PBLStringUtils.getMoneyString(report != null ? report.getSum() : 0)
        );
    }

    /**
     * Left alignment and normal weight are restored at the end, so the next section does not
     * inherit centred bold text.
     */
    public final void appendConfirmation(StringBuilder builder) {
        builder.append(ALIGN_CENTER);
        builder.append(WEIGHT_BOLD);
        builder.append("\n");
        builder.append(app.getString(R.string.terminal_settlement_print_ok));
        builder.append("\n");
        builder.append(ALIGN_LEFT);
        builder.append(WEIGHT_NORMAL);
        builder.append("\n");
    }

    public final void appendSummaryHeader(StringBuilder builder) {
        builder.append(ALIGN_LEFT);
        builder.append(WEIGHT_BOLD);
        builder.append("\n");
        builder.append(app.getString(R.string.report_cash_summary));
        builder.append(":");
        builder.append("\n");
    }

    public final void appendFooter(StringBuilder builder) {
        builder.append(ALIGN_CENTER);
        builder.append(WEIGHT_NORMAL);
        builder.append("\n");
        builder.append(app.getString(R.string.terminal_settlement_print_balance));
        builder.append("\n");
        builder.append(app.getString(R.string.terminal_settlement_print_please_keep));
        builder.append("\n");
        builder.append(ALIGN_LEFT);
        builder.append(WEIGHT_NORMAL);
        builder.append("\n");
    }

    /**
     * The range uses the ids of the first and last transaction containers in list order, with no
     * sorting; an empty list prints the "empty" text instead, and a null report prints nothing.
     */
    public final void appendReceiptRange(StringBuilder builder) {
        if (report != null) {
            String from = "";
            String to = "";

            builder.append(WEIGHT_NORMAL);
            builder.append(ALIGN_CENTER);

            if (!report.getTransactionContainers().isEmpty()) {
                from = report.getTransactionContainers().get(0).getId();
                to = report.getTransactionContainers().get(report.getTransactionContainers().size() - 1).getId();

                builder.append(String.format(Locale.getDefault(), "%s: %s %s: %s",
                        app.getString(R.string.terminal_settlement_print_receipts_from),
                        from,
                        app.getString(R.string.terminal_settlement_print_receipts_to),
                        to));
            } else {
                builder.append(app.getString(R.string.terminal_settlement_print_receipts_empty));
            }

            builder.append(WEIGHT_NORMAL);
            builder.append(ALIGN_LEFT);
            builder.append("\n");
        }
    }

    /**
     * Pads a three-column row so that the count and cash columns end at the right edge of
     * lineWidth, with the title on the left.
     */
    public final void appendRow(StringBuilder builder, String title, String count, String cash) {
        int countMaxLength = 4;
        // A count of up to four characters is left-padded to six, e.g. "12" gets 4 spaces; a
        // longer one gets only 2 spaces, so the column widens.
        String countSuffix = PBLStringUtils.generateSpaces(count.length() > countMaxLength ? 2 : 6 - count.length());
        // Cash is padded to eleven characters when it is at most nine long, e.g. "10.00" gets 6
        // spaces; a longer amount gets 2 spaces.
        String cashSuffix = PBLStringUtils.generateSpaces(cash.length() > 9 ? 2 : 11 - cash.length());
        String countStrippedPadding = countSuffix + count;
        String cashStrippedPadding = cashSuffix + cash;

        builder.append(title);
        // Fills the space between the title and the padded columns; with lineWidth 32, the title
        // "Sale", a 6-character count and 11-character cash, that is 32-4-6-11 = 11 spaces.
        builder.append(PBLStringUtils.generateSpaces(lineWidth - title.length() - countStrippedPadding.length() - cashStrippedPadding.length()));
        builder.append(countStrippedPadding);
        builder.append(cashStrippedPadding);
        builder.append("\n");
    }

    /**
     * Returns exactly lineWidth dashes with no newline; the caller adds the newline.
     */
    public final String separatorLine() {
        StringBuilder builder = new StringBuilder();

        for (int a=0; a<lineWidth; a++)
            builder.append("-");

        return builder.toString();
    }

    public POSlibApp getApp() {
        return app;
    }
    /**
     * lineWidth must be set before initMessage runs, because appendRow and separatorLine read it
     * while the message is built.
     */
    public EPosTerminalSettlementCommand(Printer printer, Location location, TerminalSettlementReport report, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.app = app;
        this.location = location;
        this.report = report;

        if (printer.getWidth() == Printer.PaperWidth.large) {
            lineWidth = Printer.PaperWidth.large.getLineLength();
        } else if (printer.getWidth() == Printer.PaperWidth.medium) {
            // Medium paper gets its line length plus 8 characters, unlike large and small, which
            // use their line length unchanged.
            lineWidth = Printer.PaperWidth.medium.getLineLength() + 8;
        } else {
            lineWidth = Printer.PaperWidth.small.getLineLength();
        }

        message = initMessage();
    }

    /**
     * Leaves every field at its default and builds no message.
     */
    public EPosTerminalSettlementCommand() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // Command init
        StringBuilder builder = new StringBuilder();
        // ESC followed by "@" is the ESC/POS initialise command, which resets the printer's
        // formatting before any text.
        builder.append((char)27);
        builder.append("@");

        builder.append(ALIGN_CENTER);
        builder.append(location.getName());
        builder.append("\n");
        // The street line appears only when both street and building exist; the newline after it
        // is written either way, so otherwise an empty line is left.
        if (location.hasStreet() && location.hasBuilding()) {
            builder.append(location.getStreet());
            builder.append(" ");
            builder.append(location.getBuilding());
            if (location.hasApartment()) {
                builder.append("/");
                builder.append(location.getApartment());
            }
        }
        builder.append("\n");
        // A missing postcode or city becomes an empty string, so the line may hold only the
        // separating space.
        builder.append(location.getPostcode() == null ? "" : location.getPostcode());
        builder.append(" ");
        builder.append(location.getCity() == null ? "" : location.getCity());
        builder.append("\n");

        // Title
        builder.append(WEIGHT_BOLD);
        builder.append("\n");
        builder.append(app.getString(R.string.terminal_settlement_print_title));
        builder.append("\n");
        builder.append(WEIGHT_NORMAL);
        builder.append("\n");

        // The sections print in this order; the confirmation block appears twice, once before the
        // receipt range and once after the totals.
        appendTerminalIds(builder);
        appendConfirmation(builder);
        appendReceiptRange(builder);
        appendSummaryHeader(builder);
        appendTotals(builder);
        appendConfirmation(builder);
        appendDateTime(builder);
        appendProvider(builder);
        appendFooter(builder);

        // sanitize is applied once to the full text, including the control codes.
        return sanitize(builder.toString());
    }
}
