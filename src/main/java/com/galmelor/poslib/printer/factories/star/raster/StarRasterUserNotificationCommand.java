/*
 * Builds a Star raster print job for a single user notification when the full constructor runs.
 * Between begin- and end-document commands it adds one left-aligned line with the creation hour
 * and sender name, then a second left-aligned block with the message text. The two-space prefix on
 * both lines indents them evenly, and super.initMessage() returns the assembled message.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterUserNotificationCommand extends StarRasterAbstractCommand {

    public UserNotification notification;

    public StarRasterUserNotificationCommand() {

    }

    /**
     * The notification is set before initMessage because the message is built from it. The
     * no-argument constructor builds nothing.
     */
    public StarRasterUserNotificationCommand(Printer printer, POSlibApp ctx, UserNotification notification) {
        super(printer, ctx, OrderPrintType.other);
        this.notification = notification;
        message = initMessage();
    }

    @Override
    public String initMessage() {
        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDocument.BeginDocumentCommandData());
        StringBuilder sb = new StringBuilder();
        // The hour uses the shared format from AbstractBean, which gives a line such as "  <hour>
        // - <sender>".
        sb.append("  " + AbstractBean.getHourFormat().format(notification.getCreatedAt()) + " - " + notification.getSenderUser().getSanitizedFullNameOrEmail());
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);
        // The body ends with a bare "\n" and is its own raster command, so it prints as a separate
        // block under the header line.
        sb.append("  " + notification.getMessage() + "\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        list.add(rasterDocument.EndDocumentCommandData());
        return super.initMessage();
    }
}
