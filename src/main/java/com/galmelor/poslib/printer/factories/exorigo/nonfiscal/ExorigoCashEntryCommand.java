/*
 * Builds the non-fiscal slip for a single cash-in or cash-out entry as a list of ExorigoNF
 * commands. getCommands calls initMessage, which replaces the commands field with a new list and
 * fills it from top to bottom. The order is the centred location header, a title chosen by the
 * sign of the entry value, cashier, number, terminal, date, amount, description, then two caption
 * areas. The three-argument constructor sets every field, while the no-argument one leaves
 * printer, app, entry, location and printType unset, so they must be assigned before getCommands.
 * The sign of entry.getValue() selects the title, the printed amount and the lower caption.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class ExorigoCashEntryCommand {
    public String printerCode = "50";
    public String lineStyle = "11";
    public int lineWidth = 40;
    /**
     * Set to cash_report by the full constructor; the no-argument constructor leaves it null.
     */
    public OrderPrintType printType;

    public Printer printer;
    public POSlibApp app;
    /**
     * Holds the list built by the latest initMessage call; that call replaces the list rather than
     * appending to it.
     */
    public List commands;
    public CashReportEntries entry;
    public Location location;

    public ExorigoCashEntryCommand() {}

    public ExorigoCashEntryCommand(Printer printer, CashReportEntries entry, POSlibApp app) {
        this.printType = OrderPrintType.cash_report;
        this.printer = printer;
        this.app = app;
        this.entry = entry;
        // The location is read once here and backs every line added by addLocationLines.
        this.location = app.getCurrentLocation();
    }

    public List<AbstractCommand> getCommands() {
        // The list is rebuilt on every call, so repeated calls return new lists.
        initMessage();
        return commands;
    }

    public void initMessage() {
        commands = new LinkedList();

        commands.add(new ExorigoNFStartCommand(printer, printerCode, null, printType));

        addLocationLines();
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));

        // A negative value marks cash taken out; zero and positive values print the cash-in title.
        if (entry.getValue() < 0) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType, addSpacesAroundStrings(app.getString(R.string.cash_report_entry_title_out).toUpperCase(), lineWidth)
            ));
        } else {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType, addSpacesAroundStrings(app.getString(R.string.cash_report_entry_title_in).toUpperCase(), lineWidth)
            ));
        }
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));

        // When the label, colon, space and name exceed the width, the colon is dropped and the
        // name is cut to fit. With a 20-character label and a 25-character name, 20 + 2 + 25 = 47
        // exceeds 40, rest is 19, and the line is the label, a space and the first 19 characters,
        // exactly 40. Because the check failed, the name is at least rest characters long.
        if (app.getString(R.string.printing_print_epos_refund_issue_user).length() + 2
                + entry.getCashierName().length() > lineWidth) {
            int rest = lineWidth -
                    app.getString(R.string.printing_print_epos_refund_issue_user).length() - 1;
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.printing_print_epos_refund_issue_user) + " " +
                            entry.getCashierName().substring(0, rest)
            ));
        } else {
            // The short form adds a colon that the check above counts, so this line stays within
            // the width.
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.printing_print_epos_refund_issue_user) + ": " +
                            entry.getCashierName()
            ));
        }

        // The number follows its label with no separator and is printed only when non-empty.
        if (!TextUtils.isEmpty(entry.getNumber())) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.printing_status_unique_number) + entry.getNumber()
            ));
        }

        commands.add(new ExorigoNFLineCommand(
                printer,
                printerCode,
                lineStyle,
                printType,
                app.getString(R.string.settings_printers_app_terminal) + " " + app.getTerminalShortId()
        ));

        commands.add(new ExorigoNFLineCommand(
                printer,
                printerCode,
                lineStyle,
                printType,
                app.getString(R.string.cash_report_entry_date) + ": " +
                        PBLStringUtils.getDateTimeString(entry.getCreatedAt())
        ));

        // Cash-out amounts are negated so that the slip shows a positive figure; the direction is
        // carried by the title.
        if (entry.getValue() < 0) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.report_cash_button_amount) + " " +
                            PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue() * -1)
            ));
        } else {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.report_cash_button_amount) + " " +
                            PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue())
            ));
        }

        // This check counts the space, so the label, space and name stay within the width.
        if (app.getString(R.string.cash_report_entry_description).length() + 1 +
                entry.getNameForPrint().length() > lineWidth) {
            // As for the cashier, rest leaves room for the label and one space, and the failed
            // check guarantees the name is longer than rest.
            int rest = lineWidth -
                    app.getString(R.string.cash_report_entry_description).length() - 1;
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.cash_report_entry_description) + " " +
                            entry.getNameForPrint().substring(0, rest)
            ));
        } else {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.cash_report_entry_description) + " " +
                            entry.getNameForPrint()
            ));
        }

        // Three empty lines come before each dashed rule, and a centred caption follows the rule.
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFDashLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFLineCommand(
                printer,
                printerCode,
                lineStyle,
                printType,
                addSpacesAroundStrings(app.getString(R.string.cash_report_entry_sign), lineWidth)
        ));
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));
        commands.add(new ExorigoNFDashLineCommand(printer, printerCode, printType));

        // The second caption depends on the sign: a negative value uses deposit_take, and any
        // other value uses deposit_give.
        if (entry.getValue() < 0) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_take_sign), lineWidth)
            ));
        } else {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_give_sign), lineWidth)
            ));
        }

        commands.add(new ExorigoNFEmptyLineCommand(printer, printerCode, printType));

        commands.add(new ExorigoNFEndCommand(printer, null, printType));
    }

    /**
     * Appends its lines to the commands field, so initMessage must have created that list first.
     */
    public final void addLocationLines() {
        commands.add(new ExorigoNFLineCommand(
                printer,
                printerCode,
                lineStyle,
                printType,
                addSpacesAroundStrings(location.getName(), lineWidth)));
        // The street line is printed only when a street is present. Building and apartment are
        // added as street, space, building, slash, apartment, and an apartment without a building
        // is not printed.
        if (!TextUtils.isEmpty(location.getStreet())) {
            if (!TextUtils.isEmpty(location.getBuilding())) {
                if (!TextUtils.isEmpty(location.getApartment())) {
                    String address = location.getStreet() + " " + location.getBuilding() + "/" +
                            location.getApartment();
                    commands.add(new ExorigoNFLineCommand(
                            printer,
                            printerCode,
                            lineStyle,
                            printType,
                            addSpacesAroundStrings(address, lineWidth)
                    ));
                } else {
                    String address = location.getStreet() + " " + location.getBuilding();
                    commands.add(new ExorigoNFLineCommand(
                            printer,
                            printerCode,
                            lineStyle,
                            printType,
                            addSpacesAroundStrings(address, lineWidth)
                    ));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        printerCode,
                        lineStyle,
                        printType,
                        addSpacesAroundStrings(location.getStreet(), lineWidth)
                ));
            }
        }
        // Only one of postcode or city has to be present to print this line, and a missing part
        // is left out.
        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    printerCode,
                    lineStyle,
                    printType,
                    addSpacesAroundStrings(
                            PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()),
                            lineWidth)
            ));
        }
        // The NIP line is printed unconditionally, unlike the address lines above.
        commands.add(new ExorigoNFLineCommand(
                printer,
                printerCode,
                lineStyle,
                printType,
                addSpacesAroundStrings(app.getString(R.string.printing_print_epos_nip) + ": " + location.getNip(), lineWidth)
        ));
    }

    // Left-pads the text so that it appears centred within the given width.
    public static String addSpacesAroundStrings(String inputStr, int textLength) {
        StringBuilder result = new StringBuilder();

        int actualLength = inputStr.length();
        // Half the leftover width, rounded down, is prepended, so "ABC" at width 40 gets 18
        // spaces. Text at or over the width gets none, and no trailing spaces are added.
        for (int i = 0; i < (textLength - actualLength) / 2; ++i) {
            result.append(" ");
        }
        result.append(inputStr);

        return result.toString();
    }

}
