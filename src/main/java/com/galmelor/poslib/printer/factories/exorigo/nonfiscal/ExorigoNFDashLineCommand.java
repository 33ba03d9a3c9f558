package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * A separator line of dashes across the 40-column non-fiscal printout.
 */
public class ExorigoNFDashLineCommand extends ExorigoNFLineCommand {

    public static final String DASHES = "----------------------------------------";

    public ExorigoNFDashLineCommand(Printer printer, String report, OrderPrintType type) {
        super(printer, report, "11", type, DASHES);
    }

    public ExorigoNFDashLineCommand() {}
}
