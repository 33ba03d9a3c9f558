package com.galmelor.poslib.printer.factories.star.raster;

import android.graphics.Bitmap;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.printer.factories.escpos.EPosKitchenBitmapNotificationCommand;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.util.List;

/**
 * Prints a kitchen ticket on a Star raster printer by reusing the bitmaps rendered for the
 * ESC/POS kitchen ticket, as StarRasterCartNotificationCommand does for carts.
 */
public class StarRasterKitchenNotificationCommand extends StarRasterAbstractCommand implements OnKitchenNotify {

    public List<OrderItem> items;
    public List<OrderItem> removedItems;
    public PlaceType placeType;
    public boolean reprint;

    public StarRasterKitchenNotificationCommand(Printer printer, POSlibApp app, Order order, List<OrderItem> items,
                                                List<OrderItem> removedItems, PlaceType placeType, boolean reprint) {
        super(printer, app, OrderPrintType.kitchen_notification);
        this.order = order;
        this.items = items;
        this.removedItems = removedItems;
        this.placeType = placeType;
        this.reprint = reprint;
        this.message = initMessage();
    }

    public StarRasterKitchenNotificationCommand() {
    }

    @Override
    public List<OrderItem> getOrderItems() {
        return items;
    }

    @Override
    public String initMessage() {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDoc.BeginDocumentCommandData());
        EPosKitchenBitmapNotificationCommand ticket = new EPosKitchenBitmapNotificationCommand(printer, order, items, removedItems, placeType, app, reprint);
        for (Bitmap bitmap : ticket.getBitmap()) {
            list.add(createRasterCommand(bitmap));
        }
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }
}
