/*
 * Builds the text message for a single cash deposit or withdrawal slip on the HTTP printing
 * service. The constructor takes the current location from the app and stores the result of
 * initMessage in the inherited message field, so the slip text is fixed when the command is
 * created. The slip runs from the location header through the cashier, date, amount and
 * description to two signature lines, and ends with END_COMMAND before being passed through
 * sanitize.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.utils.PBLStringUtils;

public class HttpServiceCashEntryCommand extends HttpServiceAbstractCommand implements OnUnableToReadResponse {

    public Context context;

    public Location location;
    public CashReportEntries entry;
    /**
     * Filled with dashes in initMessage: as wide as a small-paper line for this one, and 26
     * characters for shortSeparatorLine below.
     */
    public String separatorLine = new String();
    public String shortSeparatorLine = new String();

    public HttpServiceCashEntryCommand(Printer printer, CashReportEntries entry, POSlibApp context) {
        super(printer, OrderPrintType.cash_report);
        this.context = context;
        this.entry = entry;
        this.location = context.getCurrentLocation();
        message = initMessage();
    }

    /**
     * Leaves context, entry and location null, so initMessage would fail at the location header on
     * an instance made this way.
     */
    public HttpServiceCashEntryCommand() {}

    @Override
    public String initMessage() {
        int orderLinesSize = 26;
        // just line of -
        for (int i = 0; i < Printer.PaperWidth.small.getLineLength(); i++) {
            separatorLine += "-";
        }
        // just line of -
        for (int i = 0; i < orderLinesSize; i++) {
            shortSeparatorLine += "-";
        }
        StringBuilder sb = new StringBuilder();

        appendLocationHeader(sb);

        sb.append(generateTextLine(separatorLine));

        // A negative value marks money taken out of the drawer; zero and positive values print as
        // a cash-in slip.
        if (entry.getValue() < 0) {
            sb.append(generateTextLine(context.getString(R.string.cash_report_entry_title_out).toUpperCase()));
        } else {
            sb.append(generateTextLine(context.getString(R.string.cash_report_entry_title_in).toUpperCase()));
        }

        sb.append(generateTextLine(context.getString(R.string.printing_print_epos_refund_issue_user) + ": "
                + entry.getCashierName()));
        sb.append(generateTextLine(context.getString(R.string.cash_report_entry_date) + ": "
                + PBLStringUtils.getDateTimeString(entry.getCreatedAt())));

        // The amount is always printed without a sign, so a value of -50 prints as 50 and the
        // title above tells the direction.
        if (entry.getValue() < 0) { // if withdrawn
            sb.append(generateTextLine(context.getString(R.string.report_cash_button_amount) + " "
                    + PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue() * -1)));
        } else {
            sb.append(generateTextLine(context.getString(R.string.report_cash_button_amount) + " "
                    + PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue())));
        }
        sb.append(generateTextLine(context.getString(R.string.cash_report_entry_description) + " "
                + entry.getNameForPrint()));

        // blank lines
        sb.append(generateTextLine(" "));
        sb.append(generateTextLine(" "));

        sb.append(generateTextLine(shortSeparatorLine));
        sb.append(generateTextLine(context.getString(R.string.cash_report_entry_sign)));

        // blank lines
        sb.append(generateTextLine(" "));
        sb.append(generateTextLine(" "));

        sb.append(generateTextLine(shortSeparatorLine));
        // The closing signature label follows the same sign rule, choosing the take or the give
        // wording.
        if (entry.getValue() < 0) {
            sb.append(generateTextLine(context.getString(R.string.printing_print_epos_deposit_take_sign)));
        } else {
            sb.append(generateTextLine(context.getString(R.string.printing_print_epos_deposit_give_sign)));
        }

        sb.append(generateTextLine(" "));
        sb.append(generateTextLine(" "));

        sb.append(END_COMMAND);

        String result = sb.toString();

        return sanitize(result);
    }

    /**
     * Writes the location name, then an address line only when a street is set; the building is
     * added after a space only with a street, and the apartment after a slash only with a
     * building, so street Main, building 5, apartment 2 gives "Main 5/2".
     */
    private void appendLocationHeader(StringBuilder stringBuilder) {
        StringBuilder addressBuilder = new StringBuilder();
        append(stringBuilder, "%s", location.getName());
        if (!TextUtils.isEmpty(location.getStreet())) {
            addressBuilder.append(location.getStreet());

            if (!TextUtils.isEmpty(location.getBuilding())) {
                addressBuilder.append(" ");
                addressBuilder.append(location.getBuilding());

                if (!TextUtils.isEmpty(location.getApartment())) {
                    addressBuilder.append("/");
                    addressBuilder.append(location.getApartment());
                }
            }
            append(stringBuilder, addressBuilder.toString());
        }

        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            // Printed when either part is present; the missing one is left out of the line.
            append(stringBuilder, "%s", TextUtils.isEmpty(location.getPostcode()) ? location.getCity()
                    : TextUtils.isEmpty(location.getCity()) ? location.getPostcode()
                    : location.getPostcode() + " " + location.getCity());
        }

        // The tax number line is written every time, even when the other address lines are
        // skipped.
        append(stringBuilder, "%s: %s", context.getString(R.string.printing_print_epos_nip), location.getNip());
    }

}
