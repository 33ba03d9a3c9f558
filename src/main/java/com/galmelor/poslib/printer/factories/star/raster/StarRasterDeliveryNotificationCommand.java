package com.galmelor.poslib.printer.factories.star.raster;

import android.graphics.Bitmap;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.escpos.EPosDeliveryBitmapNotificationCommand;
import com.galmelor.poslib.utils.star.RasterDocument;

/**
 * Prints a delivery slip on a Star raster printer by reusing the bitmaps rendered for the
 * ESC/POS delivery slip, as StarRasterCartNotificationCommand does for carts.
 */
public class StarRasterDeliveryNotificationCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public OrderClient orderClient;

    public StarRasterDeliveryNotificationCommand(Printer printer, Order order, POSlibApp app, OrderClient orderClient) {
        super(printer, app, OrderPrintType.delivery);
        this.order = order;
        this.orderClient = orderClient;
        this.message = initMessage();
    }

    public StarRasterDeliveryNotificationCommand() {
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
        EPosDeliveryBitmapNotificationCommand slip = new EPosDeliveryBitmapNotificationCommand(printer, order, app.getCurrentLocation(), orderClient, app);
        for (Bitmap bitmap : slip.getBitmap()) {
            list.add(createRasterCommand(bitmap));
        }
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }
}
