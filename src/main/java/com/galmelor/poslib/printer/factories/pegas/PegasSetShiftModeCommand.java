package com.galmelor.poslib.printer.factories.pegas;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

import java.io.ByteArrayOutputStream;

/**
 * Lets the printer open a second selling day without a closing report in between (ACTION_ALLOW_DOUBLE_SELLING_DAY).
 */
public class PegasSetShiftModeCommand extends PegasAbstractCommand {

    public PegasSetShiftModeCommand(Printer p) {
        super(p, OrderPrintType.other);
        this.message = initMessage();
    }

    public PegasSetShiftModeCommand() {
    }

    @Override
    public boolean hasCheckSum() {
        return true;
    }

    @Override
    public String initMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(')');
        writeSegment("2", bos);
        return new String(bos.toByteArray());
    }
}
