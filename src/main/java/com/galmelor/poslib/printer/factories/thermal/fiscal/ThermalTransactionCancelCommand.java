/*
 * Builds the fixed frame that cancels a transaction for the given print type; the class defines no
 * reply handlers of its own.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

public class ThermalTransactionCancelCommand extends ThermalAbstractCommand {

    public ThermalTransactionCancelCommand() {
    }

    public ThermalTransactionCancelCommand(Printer printer, OrderPrintType printType) {
        super(printer, printType);
        this.message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$eth_trcancel";
    }

    @Override
    public String initMessage() {
        // Fixed text with three zero fields; nothing from the printer or the print type goes into
        // it.
        return "0;0;0$e";
    }
}
