package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Cancels a fiscal receipt left open on the printer (command 60), so an interrupted document does not absorb the next lines.
 */
public class ASPACancelAllCommand extends ASPAAbstractCommand {

    public ASPACancelAllCommand() {}

    public ASPACancelAllCommand(Printer printer, OrderPrintType orderPrintType) {
        this(printer, orderPrintType, null);
    }

    public ASPACancelAllCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "cmdline";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(60, "");
    }
}
