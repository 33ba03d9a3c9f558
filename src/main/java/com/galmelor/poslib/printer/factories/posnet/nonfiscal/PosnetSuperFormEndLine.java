package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

/**
 * Closes the form opened by PosnetSuperFormStart (function number PosnetSuperFormStart.FUNCTION_NUMBER).
 */
public class PosnetSuperFormEndLine extends PosnetAbstractCommand {

    public PosnetSuperFormEndLine(Printer printer) {
        super(printer, OrderPrintType.other);
        this.message = initMessage();
    }

    public PosnetSuperFormEndLine() {
    }

    @Override
    public String initMessage() {
        return String.format(Locale.ENGLISH, "formend%sfn%d%s", "\t", PosnetSuperFormStart.FUNCTION_NUMBER, "\t");
    }
}
