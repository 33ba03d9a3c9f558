package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.escpos.EPosCompletedNotificationCommand;
import com.galmelor.poslib.utils.star.RasterDocument;

/**
 * Prints the lines of EPosCompletedNotificationCommand as raster lines, as StarRasterCartNotificationCommand reuses the
 * ESC/POS cart notification.
 */
public class StarRasterCompletedNotificationCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public StarRasterCompletedNotificationCommand(Printer printer, Order order, POSlibApp app) {
        super(printer, app, OrderPrintType.completed);
        this.order = order;
        this.message = initMessage();
    }

    public StarRasterCompletedNotificationCommand() {
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDoc.BeginDocumentCommandData());
        addGalmeLorLogo();
        for (String line : new EPosCompletedNotificationCommand(printer, order, app).getLines()) {
            list.add(createRasterCommand(line, textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        }
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }
}
