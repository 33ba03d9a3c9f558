package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

/**
 * Empty line form command. it's used by Novitus printers
 */
public class NovitusEmptyLineFormCommand extends NovitusAbstractCommand {
    /** Constructor. */
    public NovitusEmptyLineFormCommand(Printer printer, int line, OrderPrintType type) {
        super(printer, type);

        this.line = line;
        message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage() {
        return "" + line + ";255" + "$w";
    }

    public int line;
    /**
     * Leaves line at 0 and message unset.
     */
    public NovitusEmptyLineFormCommand(){}
}
