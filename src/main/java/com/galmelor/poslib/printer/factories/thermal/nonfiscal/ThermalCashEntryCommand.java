/*
 * Builds the command list for a thermal non-fiscal slip recording a cash entry into or out of the
 * register, returned as a plain list rather than a Transaction. The sign of the entry value
 * selects the title, and the second signature label. The slip lists the cashier, an optional
 * number, the terminal, the date, the absolute amount and the description. Two dashed signature
 * areas follow, then the form end. initMessage switches to the old-format form numbers before
 * creating commands. Long labeled fields wrap through appendMessage, and headings are padded by
 * addSpacesAroundStrings, whose layout depends on formNumber.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class ThermalCashEntryCommand {
    public Printer             printer;

    public POSlibApp       app;

    public OrderPrintType      type;

    public CashReportEntries   entry;

    public int                 formNumber = 42;

    public int                 formHeader = 0;

    public int                 formLine   = 69;

    /**
     * The column width used for wrapping the cashier and description fields and for padding
     * headings.
     */
    public int                 maxLength = 31;

    /**
     * Leaves printer, app, entry and type null. All of them must be assigned before initMessage,
     * which dereferences printer, app and entry, and passes type into each form line.
     */
    public ThermalCashEntryCommand() {}

    public ThermalCashEntryCommand(Printer printer, CashReportEntries entry, POSlibApp app) {
        this.type = OrderPrintType.cash_report;

        this.printer = printer;
        this.app = app;
        this.entry = entry;
    }

    public List<AbstractCommand> initMessage() {
        List<AbstractCommand> commands = new LinkedList<>();

        // Checked first because every command below captures the form numbers when it is
        // constructed.
        if (this.printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            this.formNumber = 22;
            this.formHeader = 2;
            this.formLine   = 14;
        }

        commands.add(new ThermalStartFormCommand(printer, this.formNumber, this.formHeader, null, this.type));

        commands.add(new ThermalEmptyLineFormCommand(printer, this.formNumber));

        // A negative value selects the "out" title. Zero or any positive value selects the "in"
        // title.
        if (entry.getValue() < 0) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings(this.app.getString(R.string.cash_report_entry_title_out).toUpperCase(), maxLength)));
        } else {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings(this.app.getString(R.string.cash_report_entry_title_in).toUpperCase(), maxLength)));
        }

        commands.add(new ThermalEmptyLineFormCommand(printer, this.formNumber));

        // If the label, a space and the cashier name exceed maxLength, the first line is filled to
        // exactly maxLength and the rest wraps. The short form uses the same single space, so it
        // never exceeds maxLength.
        if (this.app.getString(R.string.printing_print_epos_refund_issue_user).length() + 1 + entry.getCashierName().length() > maxLength) {
            // symbols is how many name characters fit after the label and a space. For example, a
            // 10-character label gives 31 - 10 - 1 = 20, so characters 0 to 19 go on the first
            // line and the rest go to appendMessage.
            int symbols = maxLength - this.app.getString(R.string.printing_print_epos_refund_issue_user).length() - 1;
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.printing_print_epos_refund_issue_user) + " " + entry.getCashierName().substring(0, symbols)));
            appendMessage(commands, entry.getCashierName().substring(symbols));
        } else {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.printing_print_epos_refund_issue_user) + " " + entry.getCashierName()));
        }

        if (!TextUtils.isEmpty(entry.getNumber())) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.printing_status_unique_number) + " " + entry.getNumber()));
        }

        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.settings_printers_app_terminal) + " " + this.app.getTerminalShortId()));

        commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.cash_report_entry_date) + ": " + PBLStringUtils.getDateTimeString(entry.getCreatedAt())));

        // The amount is printed as an absolute value, so an entry of -50 prints 50. The direction
        // is shown only by the title and signature labels.
        if (entry.getValue() < 0) {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.report_cash_button_amount) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue() * (-1))));
        } else {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.report_cash_button_amount) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue())));
        }

        // Same split rule as the cashier line, applied to the description label and
        // getNameForPrint.
        if (this.app.getString(R.string.cash_report_entry_description).length() + entry.getNameForPrint().length() + 1 > maxLength) {
            int symbols = maxLength - this.app.getString(R.string.cash_report_entry_description).length() - 1;
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.cash_report_entry_description) + " " + entry.getNameForPrint().substring(0, symbols)));
            appendMessage(commands, entry.getNameForPrint().substring(symbols));
        } else {
            commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, this.app.getString(R.string.cash_report_entry_description) + " " + entry.getNameForPrint()));
        }

        // Three blank lines leave vertical room above the first dashed signature line.
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));

        commands.add(new ThermalFormLineCommand(printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings("-----------------------", maxLength)));

        commands.add(new ThermalFormLineCommand(printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings(this.app.getString(R.string.cash_report_entry_sign), maxLength)));

        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));
        commands.add(new ThermalFormLineCommand(printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings("-----------------------", maxLength)));

        // The second signature label also follows the sign: the take label for negative values,
        // the give label otherwise.
        if (entry.getValue() < 0) {
            commands.add(new ThermalFormLineCommand(printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings(this.app.getString(R.string.printing_print_epos_deposit_take_sign), maxLength)));
        } else {
            commands.add(new ThermalFormLineCommand(printer, this.formNumber, this.formLine, this.type, addSpacesAroundStrings(this.app.getString(R.string.printing_print_epos_deposit_give_sign), maxLength)));
        }
        commands.add(new ThermalEmptyLineFormCommand(this.printer, this.formNumber));

        commands.add(new ThermalEndFormCommand(this.printer, this.formNumber, OrderPrintType.cash_report, AlertType.nonFiscalizationAlert));

        return commands;
    }

    /**
     * Метод используется для анализа поля и последующего распределения его построчно
     * @param commands Список команд для печати, куда копируются строки
     * @param entry Сообщение, которое необходимо распечатать
     */
    public final void appendMessage(List<AbstractCommand> commands, String entry) {
        // Line count is length / maxLength + 1, reduced by one when the length is an exact
        // multiple. A 62-character entry therefore gives 2 full lines, and a 40-character one
        // gives 0 to 30 and 31 to 39. An empty string still adds one empty line. Any exception is
        // only logged, and lines already added stay in the list.
        try {
            int lines = (entry.length() / maxLength) + 1;
            if (entry.length() % maxLength == 0 && lines > 1) lines -= 1;
            for (int i = 0; i < lines; i++) {
                if (i == lines - 1) {
                    commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, entry.subSequence(maxLength * i, entry.length()).toString()));
                } else {
                    commands.add(new ThermalFormLineCommand(this.printer, this.formNumber, this.formLine, this.type, entry.subSequence(maxLength * i, maxLength * i + maxLength).toString()));
                }
            }
        } catch (Exception e) {
            Log.e(ThermalCashEntryCommand.class.getName(), e.toString(), e);
        }
    }

    /**
     * Метод для центрирования текста на поле печати
     * @param message Сообщение, которое необходимо распечатать посередине чека
     * @param maxLength Длина поля печати
     * @return Строка, дополненная пробелами в зависимости от формата формы
     */
    public final String addSpacesAroundStrings(String message, int maxLength) {
        StringBuilder buffer = new StringBuilder();

        // For form 42 the message comes first. Nine spaces follow when length plus 9 fits within
        // maxLength, and then (maxLength - length) / 2 spaces. For example, "ABC" gets 9 + 14
        // trailing spaces. Other forms get (maxLength - 6 - length) / 2 leading spaces, so a
        // 5-character message gets 10. A message longer than maxLength - 6 gets no leading spaces.
        if (this.formNumber == 42) {
            buffer.append(message);
            if (message.length() + 9 <= maxLength) buffer.append("         ");
            int in = message.length();
            for (int i = 0; i < (maxLength - in) / 2; i++) buffer.append(" ");
        } else {
            int in = message.length();
            for (int i = 0; i < (maxLength - 6 - in) / 2; i++) buffer.append(" ");
            buffer.append(message);
        }

        return buffer.toString();
    }
}
