package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Closes the non-fiscal document (command 39), as ASPANonFiscalKitchenCloseCommand does for kitchen prints.
 */
public class ASPANonFiscalCloseCommand extends ASPAAbstractCommand {

    public ASPANonFiscalCloseCommand() {}

    public ASPANonFiscalCloseCommand(Printer printer, OrderPrintType orderPrintType) {
        this(printer, orderPrintType, null);
    }

    public ASPANonFiscalCloseCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "cmdline";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(39, "");
    }
}
