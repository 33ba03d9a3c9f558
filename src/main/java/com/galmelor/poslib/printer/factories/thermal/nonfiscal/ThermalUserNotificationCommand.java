/*
 * Builds the list of printer commands that prints a user notification as a non-fiscal form. The
 * list holds a status command, the form start, a header line with the creation hour and sender,
 * the message wrapped to maxLength, a blank line, the form end and an app print confirmation. No
 * order is involved, so null is passed wherever an order is taken.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;

import java.util.LinkedList;
import java.util.List;

public class ThermalUserNotificationCommand {
    public Printer printer;
    public int formNumber = 42;
    public int formHeader = 0;
    public int formLine = 69;
    public int maxLength = 31;
    public UserNotification userNotification;

    public OrderPrintType type;

    public ThermalUserNotificationCommand() {
    }

    public ThermalUserNotificationCommand(Printer printer, UserNotification userNotification) {
        this.userNotification = userNotification;
        this.type = OrderPrintType.other;
        this.printer = printer;
    }

    /**
     * Needs the two-argument constructor. After the no-argument one, printer is null and the
     * supportsMode call throws a NullPointerException.
     */
    public List<AbstractCommand> initMessage() {
        List<AbstractCommand> commands = new LinkedList<>();
        // The layout overrides must come before the commands are built, because each command
        // copies the numbers when it is constructed.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }
        commands.add(new NovitusStatusTotalizersCommand(printer, null));
        commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, null, type));
        String header = AbstractBean.getHourFormat().format(userNotification.getCreatedAt()) + " - " + userNotification.getSenderUser().getFullNameOrEmail();
        appendMessage(commands, header);
        appendMessage(commands, userNotification.getMessage());
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        commands.add(new ThermalEndFormCommand(printer, formNumber, type, AlertType.fiscalizationAlert));
        commands.add(new ThermalAppConfirmPrint(printer, null, OrderPrintType.other));

        return commands;
    }

    // splits the text into lines of at most maxLength characters
    public final void appendMessage(List<AbstractCommand> commands, String content) {
        try {
            // Counts the chunks. With maxLength 31, a 40-character text gives 40/31+1 = 2 chunks,
            // covering characters 0-30 and 31-39. A 62-character text gives 3, cut to 2 because it
            // divides evenly. An empty text still gives one empty line.
            int pageNumber = content.length() / maxLength + 1;
            if (content.length() % maxLength == 0 && pageNumber > 1) {
                pageNumber--;
            }
            for (int i = 0; i < pageNumber; i++) {
                // The last chunk runs to the end of the text, so it may be shorter than maxLength.
                if (i == pageNumber - 1) {
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, content.subSequence(maxLength * i, content.length()).toString()));
                } else {
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, content.subSequence(maxLength * i, maxLength * i + maxLength).toString()));
                }
            }
        } catch (Exception e) {
            // Any exception, such as one caused by null content, is logged and swallowed. Lines
            // already added stay in the list.
            Log.e(ThermalUserNotificationCommand.class.getName(), e.toString(), e);
        }
    }

}
