/*
 * Sends "#s" with a checksum and no numeric prefix. The printer-info command uses the same code
 * but sends it as "24#s". The message is built once in the constructor.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

public class ThermalStatusTransactionCommand extends ThermalAbstractCommand {

    public ThermalStatusTransactionCommand(final Printer printer) {
        super(printer, OrderPrintType.other);
        this.message = initMessage();
    }

    public ThermalStatusTransactionCommand() {}

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "#s";
    }

    @Override
    public String initMessage() {
        return "" + getCommand();
    }
}
