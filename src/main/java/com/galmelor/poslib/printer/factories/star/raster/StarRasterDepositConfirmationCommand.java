package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.escpos.EPosDepositConfirmationCommand;
import com.galmelor.poslib.utils.star.RasterDocument;

/**
 * Prints the lines of EPosDepositConfirmationCommand as raster lines, as StarRasterCartNotificationCommand reuses the
 * ESC/POS cart notification.
 */
public class StarRasterDepositConfirmationCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public InvoiceSettings invoiceSettings;
    public boolean isCopy;

    public StarRasterDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean isCopy) {
        super(printer, app, OrderPrintType.deposit_confirmation);
        this.order = order;
        this.invoiceSettings = invoiceSettings;
        this.isCopy = isCopy;
        this.message = initMessage();
    }

    public StarRasterDepositConfirmationCommand() {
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
        for (String line : new EPosDepositConfirmationCommand(printer, order, invoiceSettings, app, isCopy).getLines()) {
            list.add(createRasterCommand(line, textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        }
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }
}
