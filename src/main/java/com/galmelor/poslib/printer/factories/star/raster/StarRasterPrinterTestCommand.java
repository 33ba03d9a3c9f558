/*
 * Builds a Star raster printer test page. The order is: begin command, logo, a centered banner in
 * font 1, one left-aligned detail block, end command. The details show the protocol as STAR, the
 * current time, the location name and currency, and the cashier. Any of these falls back to an
 * empty-data string when no location or cashier is set. The constructor builds the message
 * immediately and returns the superclass initMessage result.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterPrinterTestCommand extends StarRasterAbstractCommand {

    public POSlibApp posApp;

    public StarRasterPrinterTestCommand(Printer printer, POSlibApp app) {
        super(printer, app, OrderPrintType.other);
        this.posApp = app;
        this.message = initMessage();
    }

    public StarRasterPrinterTestCommand() {}

    @Override
    public String initMessage() {

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] beginCommand = rasterDocument.BeginDocumentCommandData();
        list.add(beginCommand);

        //Logo
        addGalmeLorLogo();

        StringBuilder builder = new StringBuilder();
        // The banner starts with a blank line and frames the header text with ten asterisks on
        // each side.
        builder.append("\r\n");
        builder.append("********** ");
        builder.append(posApp.getString(R.string.printing_print_epos_test_header));
        builder.append(" **********");
        builder.append("\r\n");

        // Font 1 sets the banner apart from the detail block, which uses the shared fontType.
        list.add(createRasterCommand(builder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        builder.setLength(0);

        // Each detail line is indented two spaces and ends with CRLF. The location label is
        // followed by a space only, with no colon. The null checks let the test print even when no
        // location or cashier has been set.
        builder.append("  ")
                    .append(posApp.getString(R.string.printing_print_epos_test_protocol))
                    .append(": STAR")
                    .append("\r\n")
                .append("  ")
                    .append(posApp.getString(R.string.printing_print_epos_test_time))
                    .append(": ")
                    .append(PBLUtils.formatCurrentDateTime())
                    .append("\r\n")
                .append("  ")
                    .append(posApp.getString(R.string.report_cash_general_tablet_location))
                    .append(" ")
                    .append((posApp.getCurrentLocation() == null) ? posApp.getString(R.string.clients_data_empty) : posApp.getCurrentLocation().getName())
                    .append("\r\n")
                .append("  ")
                    .append(posApp.getString(R.string.printing_print_epos_test_currency))
                    .append(": ")
                    .append((posApp.getCurrentLocation() == null) ? posApp.getString(R.string.clients_data_empty) : posApp.getCurrentLocation().getCurrency())
                    .append("\r\n")
                .append("  ")
                    .append(posApp.getString(R.string.user_cashier))
                    .append(": ")
                    .append((posApp.getCurrentCashier() == null) ? posApp.getString(R.string.clients_data_empty) : posApp.getCurrentCashier().getNameOrEmail())
                    .append("\r\n");

        // The whole detail block goes out as a single left-aligned chunk.
        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        byte[] endCommand = rasterDocument.EndDocumentCommandData();
        list.add(endCommand);

        return super.initMessage();
    }

}
