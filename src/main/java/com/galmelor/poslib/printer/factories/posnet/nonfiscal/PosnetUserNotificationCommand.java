/*
 * Builds the Posnet command list that prints a user notification. The list holds a status check, a
 * transaction cancel and a super form start, then a line with the notification's hour and its
 * sender's name or email. The message text follows, wrapped to the printer width, then a blank
 * line, the form end and an app print confirmation. The constructor stores the notification and
 * runs initMessage, which fills the shared commands list that getCommands returns.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;

import java.util.LinkedList;
import java.util.List;

public class PosnetUserNotificationCommand extends PosnetAbstractCommand
{
    public UserNotification notification;
    public int printWidth = 711;
    public int charsPerLine = 38;
    public List commands;

    public PosnetUserNotificationCommand(final Printer printer, final UserNotification notification) {
        super(printer, OrderPrintType.other);
        this.notification = notification;
        this.message = this.initMessage();
    }

    // Splits the text into chunks of at most charsPerLine characters, one printed line each
    private void addWrappedText(final String text) {
        try {
            int lineCount;
            // Rounds the line count up by dividing and adding one, then takes one back when the
            // length is an exact multiple. With charsPerLine 38, 80 characters give 80/38+1 = 3
            // lines (0-37, 38-75, 76-79); 76 characters also give 3, reduced to 2 because 76 % 38
            // is 0.
            final int roundedUpCount = lineCount = text.length() / this.charsPerLine + 1;
            // An empty string makes lineCount equal 1, so one empty line is still added.
            if (text.length() % this.charsPerLine == 0) {
                if (roundedUpCount > 1) {
                    lineCount = roundedUpCount - 1;
                }
            }
            int i = 0;
            while (i < lineCount) {
                // The last chunk runs to the end of the text, so it holds the remainder and is
                // never longer than charsPerLine.
                if (i == lineCount - 1) {
                    this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, text.subSequence(this.charsPerLine * i, text.length()).toString(), this.type));
                }
                else {
                    this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, text.subSequence(i * this.charsPerLine, i * this.charsPerLine + this.charsPerLine).toString(), this.type));
                }
                ++i;
            }
        }
        catch (Exception ex) {
            Log.e("GalmeLor", ex.toString(), ex);
        }
    }

    public List<AbstractCommand> getCommands() {
        return this.commands;
    }

    @Override
    public String initMessage() {
        // Recreated on each call, so commands never carry lines from an earlier build.
        this.commands = new LinkedList();
        this.commands.add(new PosnetStatusCommand(this.printer, this.order, OrderPrintType.other, PrinterStatusCheck.FIRST));
        this.commands.add(new PosnetTransactionCancelCommand(this.printer, OrderPrintType.other));
        this.commands.add(new PosnetSuperFormStart(this.printer, PosnetSuperFormStart.FORM_HEIGHT));
        // Widths are chosen after the form start is queued but before any text line, since only
        // the line commands and addWrappedText use them. Printers matching neither case keep 711
        // and 38.
        if (this.printer.getProtocol() == Printer.Protocol.POSNET_P) {
            this.printWidth = 711;
            this.charsPerLine = 38;
        }
        else if (this.printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            this.printWidth = 183;
            this.charsPerLine = 28;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(AbstractBean.getHourFormat().format(this.notification.getCreatedAt()));
        sb.append(" - ");
        sb.append(this.notification.getSenderUser().getSanitizedFullNameOrEmail());
        this.addWrappedText(sb.toString());
        this.addWrappedText(this.notification.getMessage());
        this.commands.add(new PosnetSuperFormLine(this.printer, this.printWidth, "\n", this.type));
        this.commands.add(new PosnetSuperFormEndLine(this.printer));
        // The confirmation gets a null order, while the status command above received this.order.
        this.commands.add(new PosnetAppConfirmPrint(this.printer, null, OrderPrintType.other));
        return null;
    }

    public PosnetUserNotificationCommand() {}
}
