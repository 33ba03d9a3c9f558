/*
 * Builds a Star raster QR promo slip for the app's current location. The order is: begin command,
 * logo, a spacer line, the location's QR description as text, a QR code generated from the
 * location's QR link, end command. A current location is required: both reads call
 * getCurrentLocation without a null check, so the constructor throws NullPointerException when
 * there is none. An unreadable response triggers a non-fiscalization alert after the base
 * handling.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterQrPromoCommand extends StarRasterAbstractCommand {

    public POSlibApp posApp;

    public StarRasterQrPromoCommand(Printer printer, POSlibApp app) {
        super(printer, app, OrderPrintType.other);
        this.posApp = app;
        this.message = initMessage();
    }

    public StarRasterQrPromoCommand() {}

    @Override
    public String initMessage() {

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] beginCommand = rasterDocument.BeginDocumentCommandData();
        list.add(beginCommand);

        //Logo
        addGalmeLorLogo();

        // A lone CRLF chunk puts space between the logo and the description.
        list.add(createRasterCommand("\r\n", textSize, 1, Layout.Alignment.ALIGN_CENTER));

        list.add(createRasterCommand(posApp.getCurrentLocation().getQrDescription(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        // Called between the description and the end command, so whatever it emits lands inside
        // the document and below the text.
        generateQrCode(posApp.getCurrentLocation().getQrLink());

        byte[] endCommand = rasterDocument.EndDocumentCommandData();
        list.add(endCommand);

        return super.initMessage();
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // Runs after the base handling and passes the inherited order to the alert.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

}
