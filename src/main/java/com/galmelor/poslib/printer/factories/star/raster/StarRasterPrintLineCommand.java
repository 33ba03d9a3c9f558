/*
 * Prints an arbitrary list of text lines as one left-aligned raster chunk between the document
 * begin and end commands. The constructor stores the lines and immediately builds the message,
 * then returns the superclass initMessage result.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.util.List;

public class StarRasterPrintLineCommand extends StarRasterAbstractCommand {

    public List lines;
    public POSlibApp posApp;

    public StarRasterPrintLineCommand(Printer printer, List<String> lines, POSlibApp app) {
        super(printer, app, OrderPrintType.other);
        this.posApp = app;
        this.lines = lines;
        this.message = initMessage();
    }

    public StarRasterPrintLineCommand() {}

    @Override
    public String initMessage() {

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] beginCommand = rasterDocument.BeginDocumentCommandData();
        list.add(beginCommand);

        StringBuilder builder = new StringBuilder();
        // Each line gets a trailing newline, so ["a", "b"] becomes "a\nb\n". An empty list still
        // sends an empty text chunk. The raw list is cast here, so a non-String element throws
        // ClassCastException.
        for (String line: (List<String>)lines) {
            builder.append(line);
            builder.append("\n");
        }
        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        byte[] endCommand = rasterDocument.EndDocumentCommandData();
        list.add(endCommand);

        return super.initMessage();

    }

}
