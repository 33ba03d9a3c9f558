/*
 * Builds the non-fiscal printout for one cash report entry as a list of Posnet form lines. Every
 * line uses form 711 and is padded or wrapped to 38 characters. The constructor stores the app,
 * the entry and the app's current location, then calls initMessage. initMessage creates a fresh
 * list and fills it from top to bottom: location header, an in or out title chosen by the sign of
 * the value, cashier, date, amount, description and two signature captions. It returns null, so
 * message holds null and callers take the output from getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class PosnetPCashEntryCommand extends PosnetAbstractCommand {
    /**
     * Filled by initMessage and null until it runs.
     */
    public List<AbstractCommand> lines;
    public POSlibApp app;
    public CashReportEntries cashReportEntry;
    public Location location;
    /**
     * Character width used for padding through addSpacesAroundStrings and for splitting long
     * cashier names and descriptions.
     */
    public int lineWidth = 38;

    // posnet command form number
    public int formCode = 711;

    /**
     * Leaves app, entry, location and lines unset; initMessage reads all of them, so it cannot run
     * on such an instance until they are assigned.
     */
    public PosnetPCashEntryCommand() {
        super();
    }

    public PosnetPCashEntryCommand(Printer printer, CashReportEntries cashReportEntry, POSlibApp app) {
        super(printer, OrderPrintType.cash_report);

        // app and location must be assigned before initMessage, which reads both of them and the
        // entry.
        this.app = app;
        this.cashReportEntry = cashReportEntry;
        this.location = app.getCurrentLocation();
        this.message = initMessage();
    }

    /**
     * Adds the location name, an address line, a postcode/city line and a NIP line. The address
     * line needs a street. The building is appended only with a street, and the apartment only
     * with a building. So street Main, building 5 and apartment 2 print Main 5/2, while a building
     * with no street prints no address line.
     */
    private void addLocationLines() {
        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(location.getName(), this.lineWidth, formCode), type));

        if (!TextUtils.isEmpty(location.getStreet())) {
            if (!TextUtils.isEmpty(location.getBuilding())) {
                if (!TextUtils.isEmpty(location.getApartment())) {
                    lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding() + "/" + location.getApartment(), this.lineWidth, formCode), type));
                } else {
                    lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding(), this.lineWidth, formCode), type));
                }
            } else {
                lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(location.getStreet(), this.lineWidth, formCode), type));
            }
        }

        // Either field is enough to add the line; a missing one is left out and only the other
        // is printed.
        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            String postcodeCity = TextUtils.isEmpty(location.getPostcode()) ? location.getCity()
                    : TextUtils.isEmpty(location.getCity()) ? location.getPostcode()
                    : location.getPostcode() + " " + location.getCity();
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(postcodeCity, this.lineWidth, formCode), type));
        }

        // The NIP line is added whatever the location holds.
        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(app.getString(R.string.printing_print_epos_nip) + ": " + location.getNip(), this.lineWidth, formCode), type));
    }

    // splits the text into chunks of lineWidth characters, one line each
    private void addWrappedLines(String text) {
        // The chunk count is textLength / lineWidth, plus one when there is a remainder. At width
        // 38, 80 characters give 2 with remainder 4, so 3 lines of 38, 38 and 4; 76 characters
        // give exactly 2. Empty text gives 0, and the second test raises it to 1, which adds one
        // empty line.
        try {
            int textLength = text.length();
            int splittedLines = textLength / this.lineWidth;

            if (textLength % this.lineWidth != 0 || splittedLines + 1 <= 1) {
                splittedLines++;
            }

            for (int i = 0; i < splittedLines; i++) {
                // The last chunk runs to the end of the text, so it is shorter than lineWidth
                // whenever there is a remainder.
                if (i == splittedLines - 1) {
                    lines.add(new PosnetSuperFormLine(printer, formCode, text.subSequence(this.lineWidth * i, text.length()).toString(), type));
                } else {
                    lines.add(new PosnetSuperFormLine(printer, formCode, text.subSequence(this.lineWidth * i, this.lineWidth * i + this.lineWidth).toString(), type));
                }
            }
        } catch (Exception e) {
            Log.e("ReceiptApp", e.toString(), e);
        }
    }

    public List<AbstractCommand> getCommands() {
        return lines;
    }

    @Override
    public String initMessage() {
        // A new list on each call, so calling initMessage again rebuilds the printout instead of
        // appending to it.
        lines = new LinkedList<AbstractCommand>();

        addLocationLines();

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        // A value of zero counts as an incoming entry.
        if (cashReportEntry.getValue() < 0) {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(app.getString(R.string.cash_report_entry_title_out).toUpperCase(), this.lineWidth, formCode), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(app.getString(R.string.cash_report_entry_title_in).toUpperCase(), this.lineWidth, formCode), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        // The 1 allows for a separator after the label. On overflow, the first line takes the
        // label and as many name characters as fit, and the rest is wrapped. Example: a
        // 10-character label and a 40-character name give 51 > 38, so substringIndex is 27. The
        // first line carries 27 name characters and the remaining 13 go on one wrapped line.
        if ((1 + this.app.getString(R.string.printing_print_epos_refund_issue_user).length() + cashReportEntry.getCashierName().length()) > this.lineWidth) {
            int substringIndex = this.lineWidth - this.app.getString(R.string.printing_print_epos_refund_issue_user).length() - 1;
            lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.printing_print_epos_refund_issue_user), cashReportEntry.getCashierName().substring(0, substringIndex), type));

            addWrappedLines(cashReportEntry.getCashierName().substring(substringIndex));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.printing_print_epos_refund_issue_user) + ":", cashReportEntry.getCashierName(), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.cash_report_entry_date) + ":", PBLStringUtils.getDateTimeString(cashReportEntry.getCreatedAt()), type));

        // The amount prints as an absolute value; the title and the second signature caption carry
        // the direction.
        if (cashReportEntry.getValue() < 0) {
            lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.report_cash_button_amount), PBLStringUtils.getMoneyStringWithoutCurrency(cashReportEntry.getValue() * -1), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.report_cash_button_amount), PBLStringUtils.getMoneyStringWithoutCurrency(cashReportEntry.getValue()), type));
        }

        // Same split as for the cashier, but no separator is counted, so substringIndex is
        // lineWidth minus the label length.
        if ((this.app.getString(R.string.cash_report_entry_description).length() + cashReportEntry.getNameForPrint().length()) > this.lineWidth) {
            int substringIndex = this.lineWidth - this.app.getString(R.string.cash_report_entry_description).length();
            lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.cash_report_entry_description), cashReportEntry.getNameForPrint().substring(0, substringIndex), type));

            addWrappedLines(cashReportEntry.getNameForPrint().substring(substringIndex));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formCode, app.getString(R.string.cash_report_entry_description), cashReportEntry.getNameForPrint(), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings("----------------------------", this.lineWidth, formCode), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(app.getString(R.string.cash_report_entry_sign), this.lineWidth, formCode), type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings("----------------------------", this.lineWidth, formCode), type));

        // Like the title, the caption under the second signature line follows the sign of the
        // value.
        if (cashReportEntry.getValue() < 0) {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_take_sign), this.lineWidth, formCode), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, formCode, addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_give_sign), this.lineWidth, formCode), type));
        }

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, formCode, "\n", type));

        return null;
    }
}
