/*
 * Builds the "$z" footer-end message for thermal printers: two fixed parameters joined by a
 * semicolon, then the command code, sent with a checksum. The main constructor sets lineSize to 25
 * before building the message, and the empty constructor leaves the message unset.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

/**
 * End footer command.
 */
public class ThermalEndFooterCommand extends ThermalAbstractCommand {

    // ------------------------------------ Constructors

    /**
     * Basic constructor.
     *
     * @param printer the printer that will be used for print
     */
    public ThermalEndFooterCommand(Printer printer) {
        super(printer, OrderPrintType.invoice);
        lineSize = 25;
        this.message = initMessage();
    }

    /**
     * Empty constructor.
     */
    public ThermalEndFooterCommand() {
        super();
    }

    // ------------------------------------ Methods

    @Override
    public String initMessage() {
        StringBuilder message = new StringBuilder();
        // commands params
        message.append(0x1C);
        message.append(";");
        message.append(0x03);
        message.append(getCommand());

        return message.toString();
    }

    @Override
    public String getCommand() {
        return "$z";
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}
