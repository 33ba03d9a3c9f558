/*
 * Formats a user notification as two indented left-aligned lines. The first line holds the
 * creation hour and the sender's name or email, and the second holds the message text. Unlike the
 * other commands here, it sends no printer-initialise prefix.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLStringUtils;

public class EPosUserNotificationCommand extends EPosAbstractCommand {


    public UserNotification notification = null;


    public EPosUserNotificationCommand(Printer printer, UserNotification notification) {
        super(printer, OrderPrintType.other);
        this.notification = notification;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(ALIGN_LEFT);
        sb.append(WEIGHT_NORMAL);


        // The hour uses the shared AbstractBean hour formatter, so it follows that format rather
        // than a pattern defined in this class.
        sb.append("  ").append(AbstractBean.getHourFormat().format(notification.getCreatedAt())).append(" - ").append(notification.getSenderUser().getSanitizedFullNameOrEmail()).append("\n");

        sb.append("  ").append(notification.getMessage()).append("\n");
        return PBLStringUtils.sanitize(sb.toString());
    }

    public EPosUserNotificationCommand() {}
}
