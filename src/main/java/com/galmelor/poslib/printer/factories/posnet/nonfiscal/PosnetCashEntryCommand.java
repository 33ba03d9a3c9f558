/*
 * Builds the non-fiscal Posnet slip for one cash drawer entry, money put in or taken out, as a
 * list of printer commands. The constructor stores the entry, app and current location, then calls
 * initMessage. initMessage sets the line style and width and opens a form. It then adds the
 * location header, an in or out title, and the cashier, number, terminal, date, amount and
 * description lines, followed by two signature blocks and an end-line command. The sign of the
 * entry value decides the title, how the amount is printed and the second signature caption.
 * addLocationHeader and addWrappedText append to the shared commands field, so they depend on
 * initMessage having created it.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class PosnetCashEntryCommand extends PosnetAbstractCommand {

    public CashReportEntries entry;
    public POSlibApp app;
    public Location location;

    /**
     * Created by initMessage; it stays null when the no-argument constructor is used.
     */
    public List commands;
    /**
     * These defaults match POSNET_P. Old-format printers switch to style 183 and a width of 28.
     */
    public int lineStyle = 711;
    public int charsPerLine = 38;

    /**
     * Sets no fields and builds no commands.
     */
    public PosnetCashEntryCommand() {}

    public PosnetCashEntryCommand(Printer printer, CashReportEntries entry, POSlibApp app) {

        super(printer, OrderPrintType.cash_report);

        this.app = app;
        this.entry = entry;
        // location must be assigned before initMessage, because addLocationHeader reads it.
        this.location = app.getCurrentLocation();

        this.message = initMessage();
    }

    /**
     * Every line is centred across charsPerLine. The street line adds the building only when there
     * is one, and "/apartment" only when there is a building too; for example, Main, 5 and 2 give
     * "Main 5/2". The tax number line is always printed, even when the value is empty.
     */
    private void addLocationHeader() {

        commands.add(new PosnetSuperFormLine(printer, lineStyle,
                addSpacesAroundStrings(location.getName(), charsPerLine, lineStyle), type));

        if (!TextUtils.isEmpty(location.getStreet())) {
            if (!TextUtils.isEmpty(location.getBuilding())) {
                if (!TextUtils.isEmpty(location.getApartment())) {
                    commands.add(new PosnetSuperFormLine(printer, lineStyle,
                            addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding() + "/" + location.getApartment(), charsPerLine, lineStyle), type));

                } else {
                    commands.add(new PosnetSuperFormLine(printer, lineStyle,
                            addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding(), charsPerLine, lineStyle), type));

                }
            } else {
                commands.add(new PosnetSuperFormLine(printer, lineStyle,
                        addSpacesAroundStrings(location.getStreet(), charsPerLine, lineStyle), type));
            }
        }

        // Printed if either value is present; a missing one is left out.
        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    addSpacesAroundStrings(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), charsPerLine, lineStyle), type));
        }

        commands.add(new PosnetSuperFormLine(printer, lineStyle,
                addSpacesAroundStrings(app.getString(R.string.printing_print_epos_nip) + ": " +
                        location.getNip(), charsPerLine, lineStyle), type));
    }

    public final void addWrappedText(String textToWrap) {
        try {
            int numLines = ((textToWrap.length() / charsPerLine) + 1);

            if(textToWrap.length() % charsPerLine == 0 && numLines > 1) {
                numLines--;
            }

            for (int i = 0; i < numLines; i++) {
                if (i == numLines - 1) {
                    commands.add(new PosnetSuperFormLine(printer,lineStyle,
                            textToWrap.subSequence(i * charsPerLine, textToWrap.length()).toString(),type));
                } else {
                    commands.add(new PosnetSuperFormLine(printer,lineStyle,
                            textToWrap.subSequence(i * charsPerLine, i * charsPerLine + charsPerLine).toString(),type));
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from a null text, is logged, and the lines not yet added
            // are skipped.
            Log.e("GalmeLor", e.toString(), e);
        }
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {


        // The list is created before the style switch and before any add method runs.
        commands = new LinkedList();

        // A printer that is neither POSNET_P nor old-format keeps the current values, which are
        // the defaults 711 and 38.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            lineStyle = 711;
            charsPerLine = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            lineStyle = 183;
            charsPerLine = 28;
        }

        // The form start is added for every protocol, with no status check or cancel before it.
        commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));

        addLocationHeader();
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));

        // A negative value prints the OUT title; zero or a positive value prints IN.
        if (entry.getValue() < 0) {
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    addSpacesAroundStrings(app.getString(R.string.cash_report_entry_title_out).toUpperCase(), charsPerLine, lineStyle), type));
        } else {
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    addSpacesAroundStrings(app.getString(R.string.cash_report_entry_title_in).toUpperCase(), charsPerLine, lineStyle), type));
        }

        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));

        // The check counts one extra character for the separator. With 28 columns, a 10-character
        // label and a 25-character name, 36 > 28, so 17 characters go beside the label and 8 are
        // wrapped. Only the line that fits gets a colon after the label.
        if ((app.getString(R.string.printing_print_epos_refund_issue_user).length() + 1) + entry.getCashierName().length() > charsPerLine) {
            int availableCharsPerLine = charsPerLine - app.getString(R.string.printing_print_epos_refund_issue_user).length() - 1;
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    app.getString(R.string.printing_print_epos_refund_issue_user),
                    entry.getCashierName().substring(0, availableCharsPerLine), type));
            addWrappedText(entry.getCashierName().substring(availableCharsPerLine));
        } else {
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    app.getString(R.string.printing_print_epos_refund_issue_user) + ":", entry.getCashierName(), type));

        }

        // The number line is printed only when the entry number is non-empty.
        if (!TextUtils.isEmpty(entry.getNumber()))
            commands.add(new PosnetSuperFormLine(printer, lineStyle, app.getString(R.string.printing_status_unique_number), entry.getNumber(), type));

        commands.add(new PosnetSuperFormLine(printer, lineStyle,
                app.getString(R.string.settings_printers_app_terminal), app.getTerminalShortId(), type));

        commands.add(new PosnetSuperFormLine(
                printer,
                lineStyle,
                app.getString(R.string.cash_report_entry_date) + ":",
                PBLStringUtils.getDateTimeString(entry.getCreatedAt()), type));

        // The amount is printed without a sign: -50 is multiplied by -1 and shown as 50. The title
        // already tells in from out.
        if (entry.getValue() < 0) {
            commands.add(new PosnetSuperFormLine(
                    printer,
                    lineStyle,
                    app.getString(R.string.report_cash_button_amount),
                    PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue()*-1), type));
        } else {
            commands.add(new PosnetSuperFormLine(
                    printer,
                    lineStyle,
                    app.getString(R.string.report_cash_button_amount),
                    PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue()), type));
        }
        // Unlike the cashier check, no separator is counted here. With 28 columns and a
        // 12-character label, a 20-character name gives 32 > 28, so 16 characters go beside the
        // label and 4 are wrapped.
        if ((app.getString(R.string.cash_report_entry_description).length() + entry.getNameForPrint().length()) > charsPerLine) {
            int availableCharsPerLine = charsPerLine - app.getString(R.string.cash_report_entry_description).length();
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    app.getString(R.string.cash_report_entry_description),
                    entry.getNameForPrint().substring(0, availableCharsPerLine), type));
            addWrappedText(entry.getNameForPrint().substring(availableCharsPerLine));
        } else {
            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    app.getString(R.string.cash_report_entry_description), entry.getNameForPrint(), type));
        }

        // Three blank lines leave room to sign above the first dashed rule.
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));


        // The dashed rule is centred, and the signature caption under it is centred as well.
        commands.add(new PosnetSuperFormLine(printer, lineStyle,
                addSpacesAroundStrings(
                        "----------------------------",
                        charsPerLine, lineStyle), type));

        commands.add(new PosnetSuperFormLine(printer, lineStyle,
                addSpacesAroundStrings(app.getString(R.string.cash_report_entry_sign), charsPerLine, lineStyle), type));

        // The blank lines leave signing space above the second rule.
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));

        commands.add(new PosnetSuperFormLine(printer, lineStyle,
                addSpacesAroundStrings(
                        "----------------------------",
                        charsPerLine, lineStyle), type));

        // The second caption follows the sign of the value: a negative value uses the take
        // caption, and zero or positive uses the give caption.
        if (entry.getValue() < 0) {

            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_take_sign), charsPerLine, lineStyle), type));
        } else {

            commands.add(new PosnetSuperFormLine(printer, lineStyle,
                    addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_give_sign), charsPerLine, lineStyle), type));
        }

        commands.add(new PosnetSuperFormLine(printer, lineStyle, "\n", type));
        // Closes the form that was opened at the start of the list.
        commands.add(new PosnetSuperFormEndLine(printer));

        // Returns null; the slip exists only in the commands list read through getCommands.
        return null;
    }
}
