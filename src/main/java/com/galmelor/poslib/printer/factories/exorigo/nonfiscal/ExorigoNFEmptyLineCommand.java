package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * An empty line of a non-fiscal printout (line code "11" with a single space).
 */
public class ExorigoNFEmptyLineCommand extends ExorigoNFLineCommand {

    public ExorigoNFEmptyLineCommand(Printer printer, String report, OrderPrintType type) {
        super(printer, report, "11", type, " ");
    }

    public ExorigoNFEmptyLineCommand() {}
}
