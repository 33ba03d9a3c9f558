package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Opens a non-fiscal document (command 38); lines follow as ASPANonFiscalPrintLineCommand (42).
 */
public class ASPANonFiscalOpenCommand extends ASPAAbstractCommand {

    public ASPANonFiscalOpenCommand() {}

    public ASPANonFiscalOpenCommand(Printer printer, OrderPrintType orderPrintType) {
        this(printer, orderPrintType, null);
    }

    public ASPANonFiscalOpenCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "cmdline";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(38, "");
    }
}
