package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.util.Locale;

/**
 * Prints the order's short number large, as StarRasterCartConfirmationCommand prints a cart's:
 * the last three digits, zero-padded, at four times the text size.
 */
public class StarRasterOrderConfirmationCommand extends StarRasterAbstractCommand {

    public StarRasterOrderConfirmationCommand(Order order, Printer printer, POSlibApp app) {
        super(printer, app, OrderPrintType.short_no);
        this.order = order;
        this.message = initMessage();
    }

    public StarRasterOrderConfirmationCommand() {
    }

    @Override
    public String initMessage() {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDoc.BeginDocumentCommandData());
        addGalmeLorLogo();
        list.add(createRasterCommand(getSeparator(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        list.add(createRasterCommand("  " + app.getString(R.string.printing_print_short_order_no), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        list.add(createRasterCommand("  " + PBLUtils.formatDateTime(order.getUpdatedAt()), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        if (order.getSecondaryOrderNo() > -1) {
            list.add(createRasterCommand(String.format(Locale.ENGLISH, "%03d", order.getSecondaryOrderNo() % 1000), textSize * 4, fontType, Layout.Alignment.ALIGN_CENTER));
        }
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }
}
