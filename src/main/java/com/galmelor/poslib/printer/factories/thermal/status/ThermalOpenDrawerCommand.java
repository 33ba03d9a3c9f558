/*
 * Sends the fixed message "1$d" without a checksum. It is built once in the constructor and needs
 * no input beyond the printer.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

public class ThermalOpenDrawerCommand extends ThermalAbstractCommand {

    public ThermalOpenDrawerCommand(final Printer printer) {
        super(printer, OrderPrintType.other);
        this.message = initMessage();
    }

    public ThermalOpenDrawerCommand() {}

    @Override
    public String getCommand() {
        return "$d";
    }

    @Override
    public String initMessage() {
        return "1" + getCommand();
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }
}
