package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Closes the fiscal receipt (command 56) after its items and payments.
 */
public class ASPATransactionCloseCommand extends ASPAAbstractCommand {

    public ASPATransactionCloseCommand() {}

    public ASPATransactionCloseCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "cmdline";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(56, "");
    }
}
