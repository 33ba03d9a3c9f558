/*
 * Builds the command list that prints a user notification on a Novitus printer: a totalizer status
 * query and a start-form frame, a header line with the notification time and sender, the message
 * text wrapped to the column width, an empty line, an end-form command with a fiscalization alert,
 * and a print confirmation. Unlike the other printouts it keeps no order and returns the list
 * directly from initMessage, which must be called explicitly after construction.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;

import java.util.LinkedList;
import java.util.List;

public class NovitusUserNotificationCommand {
    public UserNotification notification;
    public Printer printer;
    public int lineWidth = 200;
    public int lineSpacing = 0;
    public int fontSize = 0;
    public int columns = 38;
    public OrderPrintType orderPrintType;

    public NovitusUserNotificationCommand(Printer printer, UserNotification notification) {
        this.notification = notification;
        orderPrintType = OrderPrintType.other;
        this.printer = printer;
    }

    public NovitusUserNotificationCommand() {}

    /**
     * Cuts text into fixed slices of columns characters with no regard for word boundaries; count
     * is rounded up and forced to at least one. With 38 columns, 80 characters give three lines of
     * 38, 38 and 4, 76 characters give two, and an empty string gives one empty line. A null text
     * throws inside the try, which logs the exception and adds no line.
     */
    public final void addWrappedLines(List result, String text) {
        try {
            int count = text.length() / columns;
            if (text.length() % columns != 0 || count == 0) {
                count++;
            }

            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    result.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, orderPrintType,
                            text.subSequence(columns * i, text.length()).toString()));
                } else {
                    result.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, orderPrintType,
                            text.subSequence(i * columns, columns + i * columns).toString()));
                }
            }
        } catch (Exception e) {
            Log.e(NovitusUserNotificationCommand.class.getName(), e.toString(), e);
        }
    }

    public List<AbstractCommand> initMessage() {
        List result = new LinkedList();

        // The layout values, including the columns used by addWrappedLines, are switched to the
        // narrow settings before the start-form and line commands read them.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            lineWidth = 22;
            lineSpacing = 2;
            fontSize = 14;
            columns = 31;
        }

        result.add(new NovitusStatusTotalizersCommand(printer, null));
        result.add(new NovitusStartFormCommand(printer, lineWidth, lineSpacing, null, orderPrintType));

        addWrappedLines(result, AbstractBean.getHourFormat().format(notification.getCreatedAt()) +
                " - " + notification.getSenderUser().getSanitizedFullNameOrEmail());
        addWrappedLines(result, notification.getMessage());

        result.add(new NovitusEmptyLineFormCommand(printer, lineWidth, OrderPrintType.other));
        result.add(new NovitusEndFormCommand(printer, lineWidth, orderPrintType, AlertType.fiscalizationAlert));

        result.add(new NovitusAppConfirmPrint(printer, null, OrderPrintType.other));
        return result;
    }
}
