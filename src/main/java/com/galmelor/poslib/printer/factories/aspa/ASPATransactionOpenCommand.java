package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Opens a fiscal receipt (command 48) for operator 1 with the default password, on till 1.
 */
public class ASPATransactionOpenCommand extends ASPAAbstractCommand {

    public ASPATransactionOpenCommand() {}

    public ASPATransactionOpenCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "cmdline";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(48, "1,0000,1");
    }
}
