/*
 * Builds the drawer-open command with print type other. The printer constructor fixes its message
 * to "X001", while the no-argument constructor leaves the message unset.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

public class ExorigoOpenDrawerCommand extends ExorigoAbstractCommand {

    public ExorigoOpenDrawerCommand(Printer printer){
        super(printer, OrderPrintType.other);
        message = initMessage();
    }

    @Override
    public String getCommand() {
        return "X";
    }

    @Override
    public String initMessage() {
        return getCommand() + "001";
    }

    public ExorigoOpenDrawerCommand(){};
}
