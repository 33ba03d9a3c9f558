package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

/**
 * Opens a non-fiscal printout with the given report (font) code, such as "50"; its lines follow
 * as ExorigoNFLineCommand and ExorigoNFEndCommand closes it.
 */
public class ExorigoNFStartCommand extends ExorigoAbstractCommand {

    protected String report;

    public ExorigoNFStartCommand(Printer printer, String report, Order order, OrderPrintType type) {
        super(printer, type);
        this.report = report;
        this.order = order;
        message = initMessage();
    }

    public ExorigoNFStartCommand() {}

    @Override
    public String getCommand() {
        return "z";
    }

    @Override
    public String initMessage() {
        return getCommand() + report;
    }

    @Override
    public long getResponseTimeout() {
        return 200L;
    }
}
