/*
 * Sends the fixed "0$e" cancel-bill command with a checksum. It uses the default DLE-only reply
 * check and the base timeout, and has no response callbacks of its own.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

public class NovitusBillCancelCommand extends NovitusAbstractCommand {

    /////////////////////////////////////////////////////////////////
    //   Cancel Bill
    /////////////////////////////////////////////////////////////////
    public NovitusBillCancelCommand(Printer printer) {
        super(printer,OrderPrintType.other);


        message = initMessage();
    }

    @Override
    public String initMessage() {
        // The message does not depend on any order or printer state.
        return "0$e";
    }

    public NovitusBillCancelCommand()
    {
        super();
    }

    @Override
    public boolean hasChecksum()
    {
        return true;
    }
}
