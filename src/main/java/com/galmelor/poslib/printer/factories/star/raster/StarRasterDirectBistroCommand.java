package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.utils.star.RasterDocument;

/**
 * Prints the location's DirectBistro code for an order as raster lines (EPosDirectBistroCommand prints it
 * as text).
 */
public class StarRasterDirectBistroCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public StarRasterDirectBistroCommand(Printer printer, POSlibApp app, Order order) {
        super(printer, app, OrderPrintType.client_card_code);
        this.order = order;
        this.message = initMessage();
    }

    public StarRasterDirectBistroCommand() {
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
        list.add(createRasterCommand(app.getCurrentLocation().getDirectBistroString(order), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }
}
