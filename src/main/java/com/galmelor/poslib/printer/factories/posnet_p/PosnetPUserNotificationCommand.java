/*
 * Prints a user notification as a list of printer commands. The list starts with a status check,
 * then a header with the creation hour and sender, then the message text, each cut into
 * 38-character lines, and ends with four blank lines. The constructor builds the list through
 * initMessage, and getCommands returns it.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;

import java.util.LinkedList;
import java.util.List;

public class PosnetPUserNotificationCommand extends PosnetAbstractCommand {
    public UserNotification notification;
    public int formatCode = 711;
    public List lines;


    public PosnetPUserNotificationCommand(Printer printer, UserNotification notification) {
        super(printer, OrderPrintType.other);
        this.notification = notification;
        // initMessage returns null, so message stays null and the content is held in lines.
        this.message = initMessage();
    }

    public PosnetPUserNotificationCommand() {
    }

    public List<AbstractCommand> getCommands() {
        return lines;
    }

    @Override
    public String initMessage() {
        lines = new LinkedList();
        // The status check is added first, so it comes before every text line in the list.
        lines.add(new PosnetStatusCommand(printer, order, OrderPrintType.delivery, PrinterStatusCheck.FIRST));
        String header = AbstractBean.getHourFormat().format(notification.getCreatedAt()) + " - " + notification.getSenderUser().getSanitizedFullNameOrEmail();

        addWrappedLines(header);
        addWrappedLines(notification.getMessage());

        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, formatCode, "\n", type));
        return null;
    }

    // Splits the text into printer lines of at most 38 characters.
    private void addWrappedLines(String longLine) {
        try {
            int breakAfter = 38;
            // The chunk count is length / 38 plus one, less one when the length is an exact
            // multiple. So 80 chars gives 3 chunks (0-38, 38-76, 76-80), 76 gives 2, and an empty
            // string still gives 1 empty line.
            int loops = longLine.length() / breakAfter;
            loops++;
            if (longLine.length() % breakAfter == 0 && loops > 1)
                loops--;

            for (int i = 0; i < loops; i++) {
                if (i == loops - 1) {
                    // The last chunk runs to the end of the string, so it may be shorter than 38.
                    lines.add(new PosnetSuperFormLine(printer, formatCode, longLine.subSequence(i * breakAfter, longLine.length()).toString(), type));
                } else {
                    lines.add(new PosnetSuperFormLine(printer, formatCode, longLine.subSequence(i * breakAfter, (i + 1) * breakAfter).toString(), type));
                }
            }
        } catch (Exception e) {
            // A null text throws at length() before anything is added, so that text is skipped and
            // logged while lines added earlier stay.
            Log.e("PrintApp", e.toString(), e);
        }
    }
}
