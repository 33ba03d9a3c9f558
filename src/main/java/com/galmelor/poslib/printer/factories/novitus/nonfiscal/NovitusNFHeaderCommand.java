/*
 * Builds a checksummed non-fiscal header command sized by a width and a height. As an
 * OnAppPrinterResponse, it also exposes the order it was created for.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusNFHeaderCommand extends NovitusAbstractCommand implements OnAppPrinterResponse{
    public int headerWidth;
    public int headerHeight;

    public NovitusNFHeaderCommand(int headerWidth, int headerHeight, Printer printer, Order order) {
        super(printer,OrderPrintType.other);
        this.headerWidth = headerWidth;
        this.headerHeight = headerHeight;
        // Stored in the inherited order field so getOrder can return it; the message is built only
        // after both sizes are set.
        this.order = order;
        message = initMessage();
    }

    /**
     * The no-argument form leaves message and order unset.
     */
    public NovitusNFHeaderCommand() {}

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage(){
        // For example, width 40 and height 3 give 0;40;3$w.
        return String.format(Locale.ENGLISH, "0;%d;%d$w",headerWidth,headerHeight);
    }

    @Override
    public Order getOrder() {
        return this.order;
    }
}
