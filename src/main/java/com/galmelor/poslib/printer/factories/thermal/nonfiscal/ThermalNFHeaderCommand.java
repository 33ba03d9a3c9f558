/*
 * Builds a checksummed non-fiscal header command from a header type and length. It also carries
 * the order so that getOrder can return it. The message is made once in the constructor, after
 * both numbers are stored.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Locale;

public class ThermalNFHeaderCommand extends ThermalAbstractCommand implements OnAppPrinterResponse {
    public int headerType = 0, headerLength = 0;

    public ThermalNFHeaderCommand(final int headerType, final int headerLength, final Printer printer, final Order order) {
        super(printer, OrderPrintType.other);
        this.headerType = headerType;
        this.headerLength = headerLength;
        // The order is set before initMessage runs, but the message uses only the two numbers.
        this.order = order;
        this.message = initMessage();
    }

    public ThermalNFHeaderCommand() {}

    @Override
    public long getResponseTimeout() {
        return 200L;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$w";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // With headerType 1 and headerLength 40 the message is "0;1;40$w".
        return String.format(Locale.ENGLISH, "0;%d;%d$w", headerType, headerLength);
    }
}
