package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Opens the cash drawer attached to the printer (command 106).
 */
public class ASPAOpenDrawerCommand extends ASPAAbstractCommand {

    public ASPAOpenDrawerCommand() {}

    public ASPAOpenDrawerCommand(Printer printer, OrderPrintType orderPrintType) {
        this(printer, orderPrintType, null);
    }

    public ASPAOpenDrawerCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "cmdline";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(106, "");
    }
}
