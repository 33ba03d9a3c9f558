/*
 * Prints a user notification as text lines, followed by a closing record: the creation time in
 * hour format, the sender's name or email, and the message wrapped by fitInLines.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLStringUtils;

public class HttpServiceUserNotificationCommand extends HttpServiceAbstractCommand {

	public UserNotification notification;

	public HttpServiceUserNotificationCommand(Printer printer, UserNotification notification) {
		super(printer, OrderPrintType.other);

		// Assigned before initMessage, which reads the creation time, the sender and the message
		// from it.
		this.notification = notification;

		message = initMessage();
	}

	@Override
	public String initMessage() {

		final StringBuilder sb = new StringBuilder();;

		sb.append(generateTextLine(AbstractBean.getHourFormat().format(notification.getCreatedAt())));

		sb.append(generateTextLine(notification.getSenderUser().getSanitizedFullNameOrEmail()));

		// fitInLines gets a limit of 26 and, as its third argument, a text holding a new P record
		// header.
		sb.append(generateTextLine(PBLStringUtils.fitInLines(notification.getMessage(), 26, ";;;;;\n\nP,1,______,_,__;")));

		sb.append("T,1,______,_,__;;;;;;");

		return sb.toString();
	}
}
