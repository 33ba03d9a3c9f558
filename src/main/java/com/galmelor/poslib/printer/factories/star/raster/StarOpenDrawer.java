package com.galmelor.poslib.printer.factories.star.raster;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Opens the cash drawer: a raster command with no document, so its bytes are only the drawer
 * kick (BEL, 0x07) that StarRasterAbstractCommand.getBytes ends every command with.
 */
public class StarOpenDrawer extends StarRasterAbstractCommand {

    public StarOpenDrawer(Printer printer, POSlibApp app) {
        super(printer, app, OrderPrintType.other);
        this.message = initMessage();
    }

    public StarOpenDrawer() {
    }
}
