/*
 * Produces the frame that opens a non-fiscal form from a line width and a line spacing; the
 * deposit, terminal settlement and notification printouts each place it right after their
 * totalizer status command.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusStartFormCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {
    public int lineWidth;
    public int lineSpacing;

    public Order getOrder() {
        return order;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage() {
        // The wide layout gives 0;200;0$w and the narrow layout 0;22;2$w, so the constructor must
        // set both fields before calling this.
        return "0;" + lineWidth + ";" + lineSpacing + "$w";
    }

    public NovitusStartFormCommand(Printer printer, int lineWidth, int lineSpacing, Order order, OrderPrintType type) {
        super(printer, type);
        this.lineWidth = lineWidth;
        this.lineSpacing = lineSpacing;
        this.order = order;
        this.message = initMessage();
    }

    public NovitusStartFormCommand() {}

    @Override
    public long getResponseTimeout() {
        return 200L;
    }
}
