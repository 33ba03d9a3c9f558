/*
 * Builds an ESC/POS slip for a single cash entry, paying in or taking out. The constructor takes
 * the location from the app and calls initMessage. initMessage sets the line width and the two
 * separators, then writes the header, the entry details and the two signature blocks. The sign of
 * entry.getValue() decides the title, how the amount is shown and the label under the second
 * signature line. The whole text is sanitised at the end.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLStringUtils;

public class EposCashEntryCommand extends EPosAbstractCommand {

    public POSlibApp app = null;
    public Location location = null;
    public int lineWidth = 32;
    public String separatorLine;
    public String shortSeparatorLine;
    /**
     * Each header line and separator ends with a newline followed by a re-centre code, so the next
     * line starts centred.
     */
    public String lineSuffix = "\n" + ALIGN_CENTER;
    public CashReportEntries entry;

    public EposCashEntryCommand() {
    }

    public EposCashEntryCommand(Printer printer, CashReportEntries entry, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);
        this.app = app;
        this.entry = entry;
        // The location is read once at construction from the app's current location, not from the
        // entry.
        this.location = app.getCurrentLocation();
        this.message = initMessage();
    }

    /**
     * The address parts are nested: the building prints only after a street, and the apartment
     * only after a building.
     */
    private void appendHeader(StringBuilder builder) {
        append(builder, "\n");
        append(builder, "%s%s%s", ALIGN_CENTER, location.getName(), lineSuffix);
        if (!TextUtils.isEmpty(location.getStreet())) {
            append(builder, "%s", location.getStreet());
            if (!TextUtils.isEmpty(location.getBuilding())) {
                append(builder, " %s", location.getBuilding());
                if (!TextUtils.isEmpty(location.getApartment())) {
                    append(builder, "/%s", location.getApartment());
                }
            }
            append(builder, lineSuffix);
        }
        // If one of postcode and city is missing, it is left out.
        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            append(builder, "%s%s", PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), lineSuffix);
        }
        // The NIP line is always written, whatever value location.getNip() returns.
        append(builder, "%s: %s%s", app.getString(R.string.printing_print_epos_nip), location.getNip(), lineSuffix);
    }

    @Override
    public String initMessage() {
        // Medium paper uses its plain line length here, without the extra 8 characters the
        // settlement slip adds.
        if (printer.getWidth() == Printer.PaperWidth.large) {
            lineWidth = Printer.PaperWidth.large.getLineLength();
        } else if (printer.getWidth() == Printer.PaperWidth.medium) {
            lineWidth = Printer.PaperWidth.medium.getLineLength();
        } else {
            lineWidth = Printer.PaperWidth.small.getLineLength();
        }

        // Create separator line
        separatorLine = ALIGN_CENTER;
        for (int a=0; a<lineWidth; a++) {
            separatorLine += "-";
        }
        separatorLine += lineSuffix;

        // The short separator has a fixed 26 dashes, whatever the paper width, and serves as a
        // signature line.
        shortSeparatorLine = ALIGN_CENTER;
        for (int a=0; a<26; a++) {
            shortSeparatorLine += "-";
        }
        shortSeparatorLine += lineSuffix;

        StringBuilder builder = new StringBuilder();
        builder.append((char)27);
        builder.append("@");

        appendHeader(builder);

        builder.append(separatorLine);
        builder.append(ALIGN_CENTER);
        builder.append(WEIGHT_BOLD);
        // A negative value prints the "out" title; zero or a positive value prints the "in" title.
        if (entry.getValue() < 0) {
            builder.append(app.getString(R.string.cash_report_entry_title_out).toUpperCase());
            builder.append("\n");
            builder.append("\n");
            builder.append(ALIGN_LEFT);
            builder.append(WEIGHT_BOLD);
        } else {
            builder.append(app.getString(R.string.cash_report_entry_title_in).toUpperCase());
            builder.append("\n");
            builder.append("\n");
            builder.append(ALIGN_LEFT);
            builder.append(WEIGHT_BOLD);
        }

        builder.append(" ");
        builder.append(app.getString(R.string.printing_print_epos_refund_issue_user));
        builder.append(": ");
        builder.append(entry.getCashierName());
        builder.append("\n");
        builder.append(WEIGHT_NORMAL);
        builder.append(ALIGN_LEFT);

        if (!TextUtils.isEmpty(entry.getNumber())) {
            builder.append(" ");
            builder.append(app.getString(R.string.printing_status_unique_number));
            builder.append(": ");
            builder.append(entry.getNumber());
            builder.append("\n");
        }

        // The terminal line shows the app's short terminal id, placed between two normal-weight
        // codes.
        append(builder, " %s: %s%s%s\n",
                app.getString(R.string.settings_printers_app_terminal),
                WEIGHT_NORMAL,
                app.getTerminalShortId(),
                WEIGHT_NORMAL
        );

        builder.append(" ");
        builder.append(app.getString(R.string.cash_report_entry_date));
        builder.append(": ");
        builder.append(PBLStringUtils.getDateTimeString(entry.getCreatedAt()));
        builder.append("\n");

        // The amount is always printed without a minus sign, e.g. a value of -50 is multiplied by
        // -1 and printed as 50, since the title already gives the direction.
        if (entry.getValue() < 0) {
            builder.append(" ");
            builder.append(app.getString(R.string.report_cash_button_amount));
            builder.append(" ");
            builder.append(WEIGHT_BOLD);
            builder.append(PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue() * -1));
            builder.append(WEIGHT_NORMAL);
            builder.append("\n");
        } else {
            builder.append(" ");
            builder.append(app.getString(R.string.report_cash_button_amount));
            builder.append(" ");
            builder.append(WEIGHT_BOLD);
            builder.append(PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue()));
            builder.append(WEIGHT_NORMAL);
            builder.append("\n");
        }


        builder.append(" ");
        builder.append(app.getString(R.string.cash_report_entry_description));
        builder.append(" ");
        builder.append(entry.getNameForPrint());
        // feed(3) leaves room after the description before the first signature line.
        builder.append(feed(3));

        builder.append(shortSeparatorLine);
        builder.append(ALIGN_CENTER);
        builder.append(app.getString(R.string.cash_report_entry_sign));
        builder.append("\n");
        builder.append(feed(2));
        builder.append(shortSeparatorLine);
        builder.append(ALIGN_CENTER);
        // The label under the second signature line follows the same sign rule as the title:
        // negative uses the "take" text, anything else the "give" text.
        if (entry.getValue() < 0) {
            builder.append(app.getString(R.string.printing_print_epos_deposit_take_sign));
            builder.append("\n");
        } else {
            builder.append(app.getString(R.string.printing_print_epos_deposit_give_sign));
            builder.append("\n");
        }
        builder.append(feed(5));

        // Uses the inherited sanitize on the whole slip, including the initialise and alignment
        // codes.
        return sanitize(builder.toString());
    }
}
