/*
 * Builds the ordered list of Exorigo non-fiscal print commands for one user notification: a start
 * command, the creation time and sender name, the message body, a blank line, an end command and a
 * print confirmation. getCommands calls initMessage, which replaces the shared commands list each
 * time, so addWrappedLines only works after that list has been created.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;

import java.util.LinkedList;
import java.util.List;

public class ExorigoUserNotificationCommand {
    public Printer printer;
    public OrderPrintType printType;
    private static final int maxLettersInALine = 40;
    public List<AbstractCommand> commands;
    public String fontSize = "50";

    public UserNotification notification;

    public ExorigoUserNotificationCommand(Printer printer, UserNotification notification) {
        printType = OrderPrintType.delivery;
        this.printer = printer;
        this.notification = notification;
    }

    /**
     * Cuts the text into 40-character chunks, one line command each; for 85 characters splitsNeed
     * is 3, giving the ranges 0-40, 40-80 and 80-85.
     */
    public final void addWrappedLines(String x) {
        try {
            int splitsNeed;
            int lenght = x.length();
            splitsNeed = (lenght / maxLettersInALine) + 1;
            // Without this, text of exactly 80 characters would get a third, empty chunk from 80
            // to 80; empty text still keeps its single empty line because splitsNeed stays 1.
            if (lenght % maxLettersInALine == 0 && splitsNeed > 1) {
                splitsNeed--; //decrement if only complete lines needed
            }
            for (int theSplit = 0; theSplit < splitsNeed; theSplit++) {
                if (theSplit == (splitsNeed - 1)) {
                    commands.add(new ExorigoNFLineCommand(printer, fontSize, "11", printType, x.subSequence((theSplit * (maxLettersInALine)), x.length()).toString()));
                } else {
                    commands.add(new ExorigoNFLineCommand(printer, fontSize, "11", printType, x.subSequence((theSplit * (maxLettersInALine)), ((theSplit * (maxLettersInALine)) + maxLettersInALine)).toString()));
                }
            }
        } catch (Exception e) {
            // A null text or a missing commands list ends up here and is only logged; chunks added
            // before the failure stay in the list.
            Log.e(ExorigoUserNotificationCommand.class.getSimpleName(), e.toString(), e);
        }
    }

    public List<AbstractCommand> getCommands() {
        initMessage();
        return commands;
    }

    public void initMessage() {
        commands = new LinkedList<>();
        commands.add(new ExorigoNFStartCommand(printer, fontSize, null, printType));

        addWrappedLines(AbstractBean.getHourFormat().format(notification.getCreatedAt()) + " - " +
                notification.getSenderUser().getSanitizedFullNameOrEmail());
        addWrappedLines(notification.getMessage());

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontSize, printType));

        commands.add(new ExorigoNFEndCommand(printer, null, printType));
        commands.add(new ExorigoAppConfirmPrint(printer, null, printType));
    }

    public ExorigoUserNotificationCommand() {}
}
