/*
 * Builds the tab-terminated formbarcode2d frame, which carries the function number after an fn
 * prefix; for example, 200 gives "formbarcode2d\tfn200\t".
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetFormQrCodeCommand extends PosnetAbstractCommand {

    public int functionNumber;

    public PosnetFormQrCodeCommand(Printer printer, int functionNumber) {
        super(printer, OrderPrintType.barcode);

        this.functionNumber = functionNumber;
        message = initMessage();
    }

    @Override
    public String initMessage() {
        return "formbarcode2d\t" + "fn" + functionNumber + "\t";
    }

    /**
     * Leaves functionNumber at 0 and message unset until initMessage is called.
     */
    public PosnetFormQrCodeCommand() {}
}
